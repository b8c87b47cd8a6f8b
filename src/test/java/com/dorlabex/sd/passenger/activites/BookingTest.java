package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class BookingTest extends AppTest {

    @After
    public void serverBack() {
        new SplashTest().serverBack();
    }

    private static RecyclerView list(Booking booking) {
        RecyclerView list = booking.findViewById(R.id.recyclerView);
        waitFor("the trips", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** Taps a row and opens the details it stored. */
    private static BookingDetials open(Booking booking, int row) {
        list(booking).findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(booking).getNextStartedActivity();
        assertEquals(BookingDetials.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BookingDetials.class, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePassengersTripsNewestFirstAndARowOpensItsDetails() throws Exception {
        String id = SplashTest.passenger("953000001");
        SplashTest.order(id, "150");
        String second = SplashTest.order(id, "88.5");
        server("/driver?order=" + second + "&do=accept");
        server("/driver?order=" + second + "&do=status&status=7");
        SplashTest.order(SplashTest.passenger("953000002"), "60");
        pref("passengerId", id);

        Booking booking = start(Booking.class);
        RecyclerView list = list(booking);
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> row = texts(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Home", row.get(1));
        assertEquals("88.5  SDG  ", row.get(3));
        assertEquals("150.0  SDG  ", texts(list.findViewHolderForAdapterPosition(1).itemView).get(3));

        BookingDetials details = open(booking, 0);
        assertEquals(second, pref("trip_id"));
        assertEquals("Home", text(details, R.id.start_location_name));
        assertEquals("University of Khartoum", text(details, R.id.end_location_name));
        assertEquals("88.5", text(details, R.id.total));
        assertEquals(View.VISIBLE, details.findViewById(R.id.cash).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.cancel_trip).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.driver_name).getVisibility());
        assertEquals("Economy", text(details, R.id.car_name));
    }

    @Test
    public void cancelledTripsShowTheirTextAndNoDriverAndCallDialsTheCallCenter() throws Exception {
        String id = SplashTest.passenger("953000003");
        String mine = SplashTest.order(id, "70"), driver = SplashTest.order(id, "90");
        server("/service/Passenger?action=cancelTrip&tripId=" + mine);
        server("/driver?order=" + driver + "&do=accept");
        server("/driver?order=" + driver + "&do=status&status=10");
        pref("call_center", "0912345000");
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0912345000")), dialer);

        Booking booking = start(Booking.class);
        BookingDetials byDriver = open(booking, 0);
        assertEquals("Cancelled by the driver", text(byDriver, R.id.cancel_trip));
        assertEquals(View.VISIBLE, byDriver.findViewById(R.id.driver_name).getVisibility());
        BookingDetials byMe = open(booking, 1);
        assertEquals("Cancelled", text(byMe, R.id.cancel_trip));
        assertEquals(View.GONE, byMe.findViewById(R.id.cash).getVisibility());
        assertEquals(View.GONE, byMe.findViewById(R.id.driver).getVisibility());
        assertEquals(View.GONE, byMe.findViewById(R.id.driver_name).getVisibility());
        assertEquals(View.GONE, byMe.findViewById(R.id.car_data).getVisibility());

        byMe.findViewById(R.id.call).performClick();
        Intent call = shadowOf(byMe).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0912345000", call.getDataString());
    }

    @Test
    public void serverDownOrRefusalShowsTheRetryPanel() throws Exception {
        String id = SplashTest.passenger("953000004");
        ApiCall.ipAddress = "http://127.0.0.1:9/service/Passenger?action=";
        Booking booking = start(Booking.class);
        View panel = booking.findViewById(R.id.message_conn);
        waitFor("the retry panel", () -> panel.getVisibility() == View.VISIBLE);
        booking.findViewById(R.id.no_re_try).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        ApiCall.ipAddress = SplashTest.service("{\"success\":false}");
        booking.findViewById(R.id.re_try).performClick();
        waitFor("the retry panel again", () -> panel.getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) booking.findViewById(R.id.recyclerView)).getAdapter());

        SplashTest.order(id, "45");
        ApiCall.ipAddress = SplashTest.API;
        booking.findViewById(R.id.re_try).performClick();
        assertEquals(1, list(booking).getAdapter().getItemCount());
    }
}
