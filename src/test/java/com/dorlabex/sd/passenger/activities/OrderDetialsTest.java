/*
 * Checks the order details screen opened from the order list, with each order's history set up
 * through the test server's driver endpoint before the list opens. Setup and navigation come from
 * ListOrderTest's helpers. Row indices rely on the list showing the newest order first, as the
 * delete test's expected survivor shows.
 */
package com.dorlabex.sd.passenger.activities;

import static com.dorlabex.sd.passenger.activities.ListOrderTest.count;
import static com.dorlabex.sd.passenger.activities.ListOrderTest.fromDrawer;
import static com.dorlabex.sd.passenger.activities.ListOrderTest.open;
import static com.dorlabex.sd.passenger.activities.ListOrderTest.order;
import static com.dorlabex.sd.passenger.activities.ListOrderTest.rows;
import static com.dorlabex.sd.passenger.activities.ListOrderTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class OrderDetialsTest extends AppTest {

    /** A dialer, which a phone has and Robolectric does not. */
    static void dialer() {
        // A made-up dialer component; giving it a filter for ACTION_DIAL on tel: URIs lets a dial
        // intent resolve under Robolectric.
        ComponentName dialer = new ComponentName("com.android.dialer", "Dial");
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        // The activity is registered before its filter, which is attached to that same component.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(dialer, filter);
    }

    static boolean shown(OrderDetials d, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as not shown.
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void paidTripShowsDriverCarAndCashTotalAndCallDialsTheCallCentre() throws Exception {
        signUp("941000011");
        String id = order("Souq Arabi", "Airport");
        // Accepting with driver 5 and then setting status 7 gives the order a driver and car
        // before the list is opened.
        server("/driver?order=" + id + "&do=accept&driver=5");
        server("/driver?order=" + id + "&do=status&status=7");
        dialer();
        OrderDetials details = open(fromDrawer(1), 0);
        // containsAll ignores order, so only the presence of each text is checked.
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(List.of("Souq Arabi", "Airport", "Ahmed Osman",
                "White - Hyundai Accent, KH 2-1534", "Economy", "60.0")));
        assertFalse(shown(details, R.id.CancelOrder));
        details.findViewById(R.id.callWasel).performClick();
        assertEquals("tel:0912345000", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelledTripsShowWhoCancelledAndHideWhatTheyLack() throws Exception {
        signUp("941000012");
        String byDriver = order("Souq Arabi", "Airport");
        // The driver-side history: accept with driver 5, then statuses 1 and 12, in that order.
        for (String step : new String[] {"accept&driver=5", "status&status=1", "status&status=12"})
            server("/driver?order=" + byDriver + "&do=" + step);
        // The second order has no destination and is cancelled by the passenger; created last, it
        // is row 0 of the list.
        server("/service/Passenger?action=cancelTrip&tripId=" + order("Riyadh", "NULL"));
        ListOrder list = fromDrawer(2);
        OrderDetials mine = open(list, 0);
        assertTrue(texts(mine.findViewById(R.id.CancelOrder)).contains(mine.getString(R.string.OrderDetialsCancelled)));
        // The passenger-cancelled order hides its destination, driver, car and cash views.
        for (int hidden : new int[] {R.id.LocationNameEnd, R.id.DriverName, R.id.CarData, R.id.Cash})
            assertFalse(shown(mine, hidden));
        OrderDetials driver = open(list, 1);
        // Row 1 is the driver-cancelled order, which still shows its destination and driver beside
        // the cancelled text.
        assertTrue(texts(driver.getWindow().getDecorView()).containsAll(List.of(driver.getString(R.string.CreateOrdercancelled), "Airport", "Ahmed Osman")));
    }

    @Test
    public void deleteAsksThenDropsTheOrderAndTheListComesBackWithoutIt() throws Exception {
        signUp("941000013");
        order("Souq Arabi", "Airport");
        order("Riyadh", "Bahri");
        OrderDetials first = open(fromDrawer(2), 1);
        first.onBackPressed(); // the list is now the cached one
        // Reopens the list from the intent back started; row 1 is the first order, Souq Arabi.
        OrderDetials details = open(Robolectric.buildActivity(ListOrder.class, shadowOf(first).getNextStartedActivity()).setup().get(), 1);
        details.findViewById(R.id.delete).performClick();
        // delete shows the DataDelete confirmation; NoDelete hides it without deleting.
        assertTrue(shown(details, R.id.DataDelete));
        details.findViewById(R.id.NoDelete).performClick();
        assertFalse(shown(details, R.id.DataDelete));
        details.findViewById(R.id.delete).performClick();
        details.findViewById(R.id.Delete).performClick();
        // After the confirmed delete the screen starts the list again.
        waitFor("the return to the list", () -> startedBy(details) != null);
        ListOrder list = Robolectric.buildActivity(ListOrder.class, shadowOf(details).getNextStartedActivity()).setup().get();
        waitFor("the list", () -> count(list) == 1);
        assertEquals("Riyadh", rows(list).get(0).get(0)); // fetched again: the server no longer has it
    }
}
