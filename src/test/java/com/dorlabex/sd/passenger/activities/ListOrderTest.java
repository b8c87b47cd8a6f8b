/*
 * Tests the trip history list. Helpers sign up on the test server and store what the app would,
 * create orders straight on the server, and open ListOrder from MainActivity's drawer. They also
 * lay out the RecyclerView to read each row's texts and tap a row to open OrderDetials. One test
 * checks newest-first order, the date format and the details screen. It also checks that going
 * back from details shows the earlier two rows, not an order added meanwhile. The other checks
 * that the empty-list dialog returns to MainActivity.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ListOrderTest extends AppTest {

    /** Signs up on the server; keeps what sign-up and Begin store. */
    static void signUp(String phone) throws Exception {
        JSONObject j = new JSONObject(server("/service/Passenger?action=signUpPassenger&Phone=" + phone));
        pref("CustomerID", j.getString("passengerId"));
        pref("tocken", j.getString("tocken"));
        pref("Flag", "true");
        // callCenter is taken from the second element, index 1, of the getDataCustomer array.
        pref("callCenter", new JSONArray(server("/service/Passenger?action=getDataCustomer.php")).getJSONObject(1).getString("callCenter"));
    }

    /** Orders as OrderData does ("NULL": no destination); gives the order id. */
    static String order(String from, String to) {
        // A destination of "NULL" sends zero end coordinates; spaces in names become plus signs
        // for the query, so "Souq Arabi" becomes Souq+Arabi.
        return server("/service/Passenger?action=CreateOrder.php&CarID=1&LatitudeBegin=15.5935&LongitudeBegin=32.5305"
                + (to.equals("NULL") ? "&LatitudeEnd=0&LongitudeEnd=0" : "&LatitudeEnd=15.61&LongitudeEnd=32.55")
                + "&Cost=60&Distance=3&ServiceID=1&Noting=NULL&CustomerID=" + pref("CustomerID") + "&tocken=" + pref("tocken")
                + "&LocationNameBegin=" + from.replace(' ', '+') + "&LocationNameEnd=" + to.replace(' ', '+'));
    }

    /** The trip history opened from MainActivity's drawer, once it has its rows. */
    static ListOrder fromDrawer(int rows) {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ListOrder).performClick();
        ListOrder list = Robolectric.buildActivity(ListOrder.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // count() gives -1 while no adapter is set, so waiting for 0 rows passes only once an
        // empty adapter exists.
        waitFor("the list", () -> count(list) == rows);
        return list;
    }

    static int count(ListOrder list) {
        RecyclerView.Adapter<?> a = ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    /** Each row's texts, top to bottom, once laid out. */
    static List<List<String>> rows(ListOrder list) {
        RecyclerView r = list.findViewById(R.id.recyclerView);
        // Measuring and laying out at 1080 by 5000 makes the RecyclerView create child views,
        // which getChildAt needs.
        r.measure(0, 0);
        r.layout(0, 0, 1080, 5000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) rows.add(texts(r.getChildAt(i)));
        return rows;
    }

    /** Taps a row and opens the OrderDetials it starts. */
    static OrderDetials open(ListOrder list, int row) {
        // The layout pass makes the row's child view exist before it is clicked.
        rows(list);
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        return Robolectric.buildActivity(OrderDetials.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The screen the activity started, taken off Robolectric's record. */
    static String next(Activity screen) {
        Intent i = shadowOf(screen).getNextStartedActivity();
        // Gives null when nothing was started; reading the intent removes it from Robolectric's
        // record.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void drawerListsOrdersNewestFirstRowOpensDetailsBackShowsCache() throws Exception {
        signUp("941000001");
        order("Souq Arabi", "Airport");
        order("Riyadh", "Bahri");
        ListOrder list = fromDrawer(2);
        assertEquals("Riyadh", rows(list).get(0).get(0));
        assertEquals("Souq Arabi", rows(list).get(1).get(0));
        // The second text is the date: a day number, a capitalised month name, " , ", a four-digit
        // year, then hh:mm.
        assertTrue(rows(list).get(1).get(1).matches("\\d+ [A-Z][a-z]+ , \\d{4} \\d\\d:\\d\\d"));

        OrderDetials details = open(list, 1);
        assertTrue(texts(details.getWindow().getDecorView()).contains("Airport"));
        // This order is created after the list loaded, so the two-row count below shows that the
        // reopened list did not fetch it.
        order("Kafouri", "Omdurman");
        details.onBackPressed();
        ListOrder again = Robolectric.buildActivity(ListOrder.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals(2, count(again));
        assertEquals("Riyadh", rows(again).get(0).get(0));
    }

    @Test
    public void noOrdersShowsTheEmptyDialogBackToMainActivity() throws Exception {
        signUp("941000002");
        ListOrder list = fromDrawer(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.AllName31), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("MainActivity", () -> startedBy(list) != null);
        assertEquals(MainActivity.class.getName(), next(list));
        assertTrue(list.isFinishing());
    }
}
