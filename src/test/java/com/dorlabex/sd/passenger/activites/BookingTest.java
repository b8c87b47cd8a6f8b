/*
 * Drives the Booking trip-history screen against the backend reached through ApiCall. Each test
 * creates passengers and orders with the SplashTest helpers, moves some orders on through driver
 * actions, then starts Booking and reads row and detail texts. list waits until every adapter item
 * has a laid-out row. open taps a row and builds the BookingDetials screen that the tap started,
 * and shown gathers that screen's texts. The after-hook puts back the server addresses a test may
 * have redirected.
 */
package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class BookingTest extends AppTest {

    @After
    public void serverBack() {
        // Reuses SplashTest's hook, so ApiCall.ipAddress and ApiCall.sms return to their system
        // properties and any local HttpServer stops, including after the retry test redirected
        // them.
        new SplashTest().serverBack();
    }

    private static RecyclerView list(Booking booking) {
        RecyclerView list = booking.findViewById(R.id.recyclerView);
        // The adapter is checked for null first because it may not be set yet when the screen
        // starts. Once the child count equals the item count, findViewHolderForAdapterPosition
        // returns a holder for every row.
        waitFor("the trips", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static BookingDetials open(Booking booking, int row) {
        list(booking).findViewHolderForAdapterPosition(row).itemView.performClick();
        return SplashTest.next(booking, BookingDetials.class);
    }

    private static List<String> shown(BookingDetials details) {
        return texts(details.getWindow().getDecorView());
    }

    @Test
    public void listsTripsNewestFirstAndARowOpensItsDetails() throws Exception {
        String id = SplashTest.passenger("953000001");
        SplashTest.order(id, "150");
        String done = SplashTest.order(id, "88.5");
        // Only this order is accepted and given status 7, and its details below must then show the
        // driver and fare and not "Trip not completed". The 150 order is left as created.
        server("/driver?order=" + done + "&do=accept");
        server("/driver?order=" + done + "&do=status&status=7");
        SplashTest.order(SplashTest.passenger("953000002"), "60");
        pref("passengerId", id);

        Booking booking = start(Booking.class);
        RecyclerView list = list(booking);
        // Row 0 is the later order, so the newest comes first. The fourth text of a row is the
        // cost, printed as a double followed by the currency: 150 becomes "150.0  SDG  ".
        assertEquals("88.5  SDG  ", texts(list.findViewHolderForAdapterPosition(0).itemView).get(3));
        assertEquals("150.0  SDG  ", texts(list.findViewHolderForAdapterPosition(1).itemView).get(3));

        List<String> details = shown(open(booking, 0));
        assertTrue(details.toString(), details.containsAll(Arrays.asList("Home", "University of Khartoum", "Driver",
                pref("driver_name"), "Economy", "Paid in cash (SDG)", "88.5")) && !details.contains("Trip not completed"));
    }

    @Test
    public void cancelledTripsAndCallCenter() throws Exception {
        String id = SplashTest.passenger("953000003");
        String mine = SplashTest.order(id, "70"), driver = SplashTest.order(id, "90");
        // One order is cancelled through the passenger action and the other is accepted and then
        // given driver status 10. The newer, driver-cancelled order is row 0.
        server("/service/Passenger?action=cancelTrip&tripId=" + mine);
        server("/driver?order=" + driver + "&do=accept");
        server("/driver?order=" + driver + "&do=status&status=10");
        pref("call_center", "0912345000");
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = dialer.activityInfo.name = "dialer";
        // Registers an activity for this exact dial intent, so the intent the call button sends
        // can be resolved under Robolectric.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0912345000")), dialer);

        Booking booking = start(Booking.class);
        assertTrue(shown(open(booking, 0)).containsAll(Arrays.asList("Driver", "Cancelled by the driver")));
        BookingDetials byMe = open(booking, 1);
        // A trip cancelled by the passenger has no driver or price rows. The whole text list is
        // the month followed by the labelled pick-up, destination, car and status.
        assertEquals(Arrays.asList(pref("month"), "Pick-up", "Home", "Destination", "University of Khartoum", "Car", "Economy",
                "Status", "Cancelled"), shown(byMe));

        byMe.findViewById(R.id.call).performClick();
        Intent call = shadowOf(byMe).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0912345000", call.getDataString());
    }

    @Test
    public void serverDownOrRefusalShowsRetryPanel() throws Exception {
        SplashTest.order(SplashTest.passenger("953000004"), "45");
        // With the API unreachable, the screen shows its connection panel. panel then restores the
        // servers and taps no_re_try.
        ApiCall.ipAddress = SplashTest.DOWN;
        Booking booking = start(Booking.class);
        SplashTest.panel(booking, R.id.no_re_try);
        // A reply with success false still brings the panel back after retry. Once panel taps
        // re_try against the restored server, the list holds the single order.
        ApiCall.ipAddress = SplashTest.service("{\"success\":false}");
        booking.findViewById(R.id.re_try).performClick();
        SplashTest.panel(booking, R.id.re_try);
        assertEquals(1, list(booking).getAdapter().getItemCount());
    }
}
