/*
 * Checks the taxi type list shown after a pick-up is confirmed on the home map. taxiTypes reaches
 * the screen through MainActivityTest's helpers, and row scrolls a RecyclerView row into view
 * before reading it. Picking an available type opens a prompt whose buttons lead to OrderData for
 * an open trip or to EndLocation for a trip with a destination, and the type's values are stored
 * in preferences.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ShowTaxiTest extends AppTest {

    /** A signed-in passenger confirms the pick-up point 15.655, 32.565 on the home map (GPS off). */
    static ShowTaxi taxiTypes(String phone) throws Exception {
        MainActivityTest.grant();
        MainActivity home = MainActivityTest.home(phone, "Amal", false);
        // Moving the camera picks the pick-up point; later(100) lets the app handle the move
        // before the buttons are clicked.
        MainActivityTest.map(home).dragCamera(new LatLng(15.655, 32.565));
        later(100);
        // Cancel is clicked before ConfirmLocation, and ShowTaxi is built from the intent the
        // confirmation started.
        home.findViewById(R.id.Cancel).performClick();
        home.findViewById(R.id.ConfirmLocation).performClick();
        ShowTaxi screen = Robolectric.buildActivity(ShowTaxi.class, shadowOf(home).getNextStartedActivity()).setup().get();
        later(100);
        return screen;
    }

    /** The row of the given taxi type, scrolled into view. */
    static View row(ShowTaxi screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        list.scrollToPosition(position);
        later(100);
        // findViewHolderForAdapterPosition gives null for rows not laid out, so the scroll and
        // wait come first; a row still missing fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheStoredTypesAndAnOpenTripGoesToOrderData() throws Exception {
        ShowTaxi screen = taxiTypes("920000201");
        assertEquals(List.of("Economy", "From 50 SDG ", "Seats:", "4", "Available"), texts(row(screen, 0)));
        // Six types are listed; a seventh is checked in its own test.
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        row(screen, 2).performClick();
        // Clicking an available type opens the open-trip prompt rather than leaving the screen.
        assertTrue(texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.label_open_trip)));
        screen.findViewById(R.id.openTrip).performClick();
        assertEquals(OrderData.class.getName(), startedBy(screen));
        // The values stored are those of row 2, the third type.
        assertEquals("3", pref("CarID"));
        assertEquals("Prestige", pref("TaxiName"));
        assertEquals("40", pref("Costkm"));
        assertEquals("120", pref("RangTaxi"));
        assertEquals("true", pref("onClicked"));
    }

    @Test
    public void anUnavailableTypeOnlyToastsAndADestinationTripGoesToEndLocation() throws Exception {
        ShowTaxi screen = taxiTypes("920000202");
        View hilux = row(screen, 5);
        assertEquals(List.of("Hilux", "From 200 SDG ", "Seats:", "5", "Not available"), texts(hilux));
        hilux.performClick();
        // An unavailable type only shows this toast; no prompt opens.
        assertEquals(screen.getString(R.string.ShowTaxiAvailable), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.ShowMessageTrip).getVisibility() == View.VISIBLE);
        row(screen, 1).performClick();
        // cancel closes the prompt without starting any screen.
        screen.findViewById(R.id.cancel).performClick();
        assertFalse(screen.findViewById(R.id.ShowMessageTrip).getVisibility() == View.VISIBLE);
        assertNull(startedBy(screen));
        row(screen, 0).performClick();
        screen.findViewById(R.id.closeTrip).performClick();
        assertEquals(EndLocation.class.getName(), startedBy(screen));
        // Row 0 stores its own per-km price, and onClicked is false for the destination trip where
        // the open trip above stored true.
        assertEquals("20", pref("Costkm"));
        assertEquals("false", pref("onClicked"));
    }

    @Test
    public void aSeventhStoredTypeIsListedAndOrdered() throws Exception {
        taxiTypes("920000203");
        JSONArray types = new JSONArray();
        for (int id = 1; id <= 7; id++)
            types.put(new JSONObject().put("TaxiID", id).put("TaxiName", "Type " + id).put("Rang", 50)
                    .put("TaxiImage", "type.png").put("Price", 20).put("Number", 4).put("available", 1));
        // The types go in wrapped in an outer array as the stored getDataCustomer value; the
        // screen starts afterwards, so it reads this list.
        pref("getDataCustomer", new JSONArray().put(types).toString());
        ShowTaxi screen = start(ShowTaxi.class);
        // Position 6 is the seventh type, which the six-type list above doesn't have.
        assertEquals(List.of("Type 7", "From 50 SDG ", "Seats:", "4", "Available"), texts(row(screen, 6)));
        row(screen, 6).performClick();
        screen.findViewById(R.id.openTrip).performClick();
        OrderData order = Robolectric.buildActivity(OrderData.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(texts(order.getWindow().getDecorView()).contains("Type 7"));
    }
}
