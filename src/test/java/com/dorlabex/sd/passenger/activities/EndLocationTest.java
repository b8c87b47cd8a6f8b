/*
 * Tests choosing a destination on EndLocation, reached through ShowTaxi with its first taxi row
 * picked. A text search fills the list from the test server, and a tapped place is saved to prefs
 * and priced on OrderData. Dragging the map prices a point, and Confirm opens OrderData. With no
 * destination set the point still follows the map, and backing out before pricing leaves cost,
 * distance and the flag at their reset values. Screens share state only through prefs and started
 * intents.
 */
package com.dorlabex.sd.passenger.activities;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class EndLocationTest extends AppTest {

    /** A signed-in passenger at the pick-up 15.655, 32.565 chooses Economy (20 SDG/km) with a destination. */
    static EndLocation destination(String phone) throws Exception {
        ShowTaxi types = ShowTaxiTest.taxiTypes(phone);
        ShowTaxiTest.row(types, 0).performClick();
        types.findViewById(R.id.closeTrip).performClick();
        // EndLocation is built from the intent ShowTaxi started, so it gets that intent's extras.
        return Robolectric.buildActivity(EndLocation.class, shadowOf(types).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aSearchListsPlacesAndAPickedOneIsPricedOnOrderData() throws Exception {
        EndLocation screen = destination("920000301");
        MainActivityTest.map(screen);
        ((EditText) screen.findViewById(R.id.LocalName)).setText("of Khartoum");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits for exactly two results; later(100) then gives the list time to bind its rows
        // before texts reads them.
        waitFor("the places", () -> list.getAdapter().getItemCount() == 2);
        later(100);
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("University of Khartoum", "Great Mosque of Khartoum")));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("the order summary", () -> startedBy(screen) != null);
        assertEquals(OrderData.class.getName(), startedBy(screen));
        // A searched place stores PageLocation 2, while a confirmed map point in the next test
        // stores 1.
        assertEquals(List.of("Great Mosque of Khartoum", "15.6012", "32.5315", "2"),
                List.of(pref("LocationNameEnd"), pref("LatitudeEnd"), pref("LongitudeEnd"), pref("PageLocation")));
        OrderData order = Robolectric.buildActivity(OrderData.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor("the fare", () -> pref("FlagDistance").equals("false"));
        later(100);
        // Fare worked through: 6.975 km at 20 SDG/km is 139.5 SDG, the figure OrderData shows.
        assertEquals("6.975", pref("Distance"));
        assertTrue(texts(order.getWindow().getDecorView()).contains("Estimated fare:  139.5 SDG "));
    }

    @Test
    public void aPointOnTheMapIsPricedByDirectionsAndConfirmedToOrderData() throws Exception {
        EndLocation screen = destination("920000302");
        GoogleMap map = MainActivityTest.map(screen);
        View confirm = screen.findViewById(R.id.ConfirmLocation);
        screen.findViewById(R.id.ShowMap).performClick();
        waitFor("the fare to the map's centre", () -> confirm.getVisibility() == View.VISIBLE);
        map.dragCamera(new LatLng(15.6235, 32.5605));
        later(100);
        waitFor("the fare to the new point", () -> confirm.getVisibility() == View.VISIBLE);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Unnamed Road"));
        // 3.536 km at 20 SDG/km is 70.72, stored as 70.7.
        assertEquals(List.of("15.6235", "32.5605", "3.536", "70.7"),
                List.of(pref("LatitudeEnd"), pref("LongitudeEnd"), pref("Distance"), pref("CostPath")));
        confirm.performClick();
        assertEquals(OrderData.class.getName(), startedBy(screen));
        assertEquals("1", pref("PageLocation"));
        OrderData order = Robolectric.buildActivity(OrderData.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(texts(order.getWindow().getDecorView()).contains("Estimated fare:  70.7 SDG "));
    }

    @Test
    public void withNoDestinationEverSavedThePointStillFollowsTheMap() throws Exception {
        // Only the pick-up point and the per-kilometre rate are written; no LatitudeEnd is set
        // before the screen starts.
        String[] prefs = {"LatitudeBegin", "15.655", "LongitudeBegin", "32.565", "Costkm", "20"};
        for (int i = 0; i < prefs.length; i += 2) pref(prefs[i], prefs[i + 1]);
        EndLocation screen = start(EndLocation.class);
        GoogleMap map = MainActivityTest.map(screen);
        screen.findViewById(R.id.ShowMap).performClick();
        map.dragCamera(new LatLng(15.6235, 32.5605));
        later(100);
        assertEquals(List.of("15.6235", "32.5605"), List.of(pref("LatitudeEnd"), pref("LongitudeEnd")));
        getInstrumentation().callActivityOnDestroy(screen); // its polls, unfinished, would price the next test's screen
    }

    @Test
    public void backBeforeTheFareIsComputedKeepsItReset() throws Exception {
        EndLocation screen = destination("920000303");
        MainActivityTest.map(screen);
        screen.findViewById(R.id.ShowMap).performClick();
        screen.onBackPressed();
        getInstrumentation().callActivityOnDestroy(screen);
        long since = System.currentTimeMillis();
        // A plain time wait, because the check is that no pricing writes arrive after the screen
        // is gone.
        waitFor("two polls' time", () -> System.currentTimeMillis() - since > 5000);
        assertEquals(List.of("0", "0", "true"), List.of(pref("CostPath"), pref("Distance"), pref("FlagDistance")));
    }
}
