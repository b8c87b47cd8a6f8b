/*
 * Follows a passenger's trip on CreateOrders while the test server plays the driver through its
 * /driver endpoint. Each test checks screen text, notifications, started services, the map marker,
 * the dial and Waze intents and the rating screen. Helpers build an accepted trip through
 * OrderDataTest, send a driver status and wait for its text, and read notifications, the map and
 * the countdown prefs. Other tests start the timer services directly and check that they tick
 * about once a second, even after memory trimming, and that they restart after a finished
 * countdown. A last test checks that destroying the screen removes its socket listeners. State is
 * shared through prefs and OrderDataTest.running.
 */
package com.dorlabex.sd.passenger.activities;

import static com.dorlabex.sd.passenger.activities.OrderDataTest.running;
import static com.dorlabex.sd.passenger.activities.OrderDataTest.screenText;
import static com.dorlabex.sd.passenger.activities.OrderDataTest.serverStatus;
import static com.dorlabex.sd.passenger.activities.OrderDataTest.services;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.ServiceTime;
import com.dorlabex.sd.passenger.assisstent.ServiceTimerBegin;
import com.dorlabex.sd.passenger.assisstent.ServiceTimerEnd;
import com.dorlabex.sd.passenger.assisstent.ServicesOrder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateOrdersTest extends AppTest {

    /** Plays the driver of the current order. */
    public static JSONObject driver(String action) throws Exception {
        // The order id is read from prefs, so a trip must already exist; the server reply is
        // parsed as JSON, and status() reads its payload.
        return new JSONObject(server("/driver?order=" + pref("OrderID") + "&do=" + action));
    }

    /** Sends a driver status and waits until the screen shows the given text. */
    public static JSONObject status(CreateOrders trip, int status, String shown) throws Exception {
        // The wait comes before services(), so services() runs only after the screen has handled
        // the status.
        JSONObject payload = driver("status&status=" + status).getJSONObject("payload");
        waitFor("status " + status, () -> screenText(trip).contains(shown));
        services();
        return payload;
    }

    public static String card(JSONObject p) throws Exception {
        // Builds the driver card as it appears in the pipe-joined screen text: name, then ",|",
        // then colour - car name, number.
        return p.getString("DriverName") + ",|" + p.getString("CarColor") + " - " + p.getString("CarName") + ", " + p.getString("CarNumber");
    }

    static List<String> notifications() {
        List<String> all = new ArrayList<>();
        // Each notification becomes "title: text", kept in the order the shadow
        // NotificationManager returns them.
        for (Notification n : shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            all.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return all;
    }

    static GoogleMap map(CreateOrders trip) {
        // The one-element array lets the callback lambda store the map; idling the main looper
        // runs that callback before the map is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static int seconds(String minutes, String seconds) {
        // Total seconds from a minutes pref and a seconds pref; for example, CounterTime1=30 and
        // CounterTime2=30 give 30*60+30 = 1830.
        return Integer.parseInt(pref(minutes)) * 60 + Integer.parseInt(pref(seconds));
    }

    public static CreateOrders trip(String phone) throws Exception {
        OrderDataTest.signedIn(phone);
        return OrderDataTest.accepted(OrderDataTest.ordered(), "");
    }

    @Test
    public void tripFollowsTheDriverThroughItsPagesToRating() throws Exception {
        CreateOrders trip = trip("932000001");
        assertTrue(screenText(trip).contains("Looking for a driver…"));
        assertTrue(running.containsKey(ServicesOrder.class.getName()));

        JSONObject p = status(trip, 1, "Your driver is on the way|");
        String card = card(p);
        waitFor("the driver card", () -> screenText(trip).contains(card));
        assertTrue(running.containsKey(ServiceTime.class.getName()));
        assertEquals(List.of("Your driver is on the way: " + p.getString("DriverName") + ", will arrive in " + p.getInt("Time") + " minutes "), notifications());
        // The countdown must fall by at least 1 s and by at most the elapsed whole seconds plus
        // one, to allow for a tick on the boundary; 3.2 s elapsed allows 1 to 4.
        int left = seconds("CounterTime1", "CounterTime2");
        long since = System.currentTimeMillis();
        waitFor("the countdown", () -> System.currentTimeMillis() - since > 3000);
        int counted = left - seconds("CounterTime1", "CounterTime2");
        assertTrue(counted + " s counted in " + (System.currentTimeMillis() - since) + " ms",
                counted >= 1 && counted <= (System.currentTimeMillis() - since) / 1000 + 1);
        assertTrue(((TextView) trip.findViewById(R.id.Time)).getText().toString().matches("\\d\\dm \\d\\ds"));

        // Registers a dialer with a DIAL filter for the tel scheme, so an activity exists to take
        // the call button's intent.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        trip.findViewById(R.id.Detials).performClick();
        assertTrue(screenText(trip).contains("+249" + p.getString("Phone")));
        trip.findViewById(R.id.callDriver).performClick();
        Intent call = shadowOf(trip).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dialled number carries 249 without the plus sign that the details text shows.
        assertEquals("tel:249" + p.getString("Phone"), call.getDataString());
        trip.findViewById(R.id.CancelCapten).performClick();

        for (int i = 0; i < 4; i++) driver("position&lat=15.6011&lng=32.5411");
        waitFor("the driver's marker", () -> map(trip).getMarkers().stream()
                .anyMatch(m -> m.getPosition().latitude == 15.6011 && m.getPosition().longitude == 32.5411));

        status(trip, 3, "Your driver has arrived|" + card);
        assertTrue(running.containsKey(ServiceTimerBegin.class.getName()));
        // The waiting time must read between 01 s and 09 s inside its own pipe-separated field, so
        // the arrival timer has started from zero and ticked.
        waitFor("the waiting time", () -> screenText(trip).matches(".*\\|00m 0[1-9]s\\|.*"));
        status(trip, 5, "On the way to your destination|" + card);
        assertTrue(running.containsKey(ServiceTimerEnd.class.getName()));
        trip.findViewById(R.id.intentwaze).performClick();
        assertEquals("waze://?ll=15.5935,32.5305&navigate=yes", shadowOf(trip).getNextStartedActivity().getDataString());

        // Sent through driver() directly, because the check here is the started rating screen
        // rather than text.
        driver("status&status=7");
        waitFor("the rating screen", () -> RateDriver.class.getName().equals(startedBy(trip)));
        // subList(1, 4) skips the first notification, the on-the-way one checked earlier.
        assertEquals(List.of("Passenger: Your driver has arrived.", "Passenger: Your trip has started.",
                "Passenger: Your trip has ended. Please rate your driver."), notifications().subList(1, 4));
    }

    @Test
    public void driverCancelsBeforePickupThenAnotherDriverCancelsAfterArrival() throws Exception {
        CreateOrders trip = trip("932000002");
        // The first driver's id is kept so the search below does not pick that driver again.
        String first = pref("DriverID");
        status(trip, 1, "Your driver is on the way|");
        status(trip, 10, "Cancelled by the driver|");
        assertTrue(screenText(trip).contains(context().getString(R.string.label_driver_cancelled_search)));
        assertTrue(notifications().contains("Trip cancelled: The driver cancelled your trip. We are looking for another driver."));
        trip.findViewById(R.id.finshDriverOrder).performClick();
        assertTrue(screenText(trip).contains("Looking for another driver…"));

        String second = null;
        // Tries driver ids 5 to 10 in turn, skipping the first driver, and stops at the first
        // accept reply that has a driver field.
        for (int id = 5; id <= 10 && second == null; id++) {
            if (!String.valueOf(id).equals(first) && driver("accept&driver=" + id).has("driver")) second = String.valueOf(id);
        }
        // Copied into an effectively final variable so the lambda can use it.
        String other = second;
        waitFor("the second driver", () -> pref("DriverID").equals(other));
        String card = card(status(trip, 1, "Your driver is on the way|"));
        waitFor("the second driver's card", () -> screenText(trip).contains(card));
        status(trip, 3, "Your driver has arrived|");
        status(trip, 12, "Trip cancelled|The driver cancelled your trip. Please order again.");
        assertTrue(screenText(trip).startsWith("Cancelled by the driver|"));
        assertTrue(notifications().contains("Trip cancelled: The driver cancelled your trip. Please order again."));
        trip.findViewById(R.id.finshDriver).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(trip));
        // Positions is expected to be reset to "false" after leaving the cancelled trip.
        assertEquals("false", pref("Positions"));
    }

    @Test
    public void passengerCancelCancelsTheOrderAndGoesHome() throws Exception {
        CreateOrders trip = trip("932000003");
        status(trip, 1, "Your driver is on the way|");
        trip.findViewById(R.id.cancelorder).performClick();
        trip.findViewById(R.id.Cancel).performClick();
        waitFor("home", () -> MainActivity.class.getName().equals(startedBy(trip)));
        assertEquals(9, serverStatus(pref("OrderID")));
        assertEquals("0", pref("Page"));
    }

    @Test
    public void theOrderServiceTellsTheServerItsPassenger() throws Exception {
        OrderDataTest.signedIn("932000004"); // Begin makes the socket; nothing has spoken for this passenger yet
        pref("OrderID", server("/service/Passenger?action=CreateOrder.php&CarID=1&LatitudeBegin=15.5935&LongitudeBegin=32.5305&CustomerID=" + pref("CustomerID")));
        // The service is created without any screen; the wait passes once the server's nodriver
        // reply reports delivered as 1.
        Robolectric.buildService(ServicesOrder.class).create();
        waitFor("the server to reach the service", () -> server("/driver?order=" + pref("OrderID") + "&do=nodriver").contains("\"delivered\":1"));
    }

    @Test
    public void theTripClocksKeepOneSecondATickWhenMemoryIsTrimmed() {
        // Clears the shared running map, so the trim below reaches only the three services started
        // here.
        running.clear();
        // Wating1 counts down from 30 m 30 s (1830 s), while Wating2 and Wating3 count up from
        // zero in CounterTime3/4 and CounterTime5/6.
        String[] prefs = {"Wating1", "true", "CounterTime1", "30", "CounterTime2", "30", "Wating2", "true",
                "CounterTime3", "0", "CounterTime4", "0", "Wating3", "true", "CounterTime5", "0", "CounterTime6", "0"};
        for (int i = 0; i < prefs.length; i += 2) pref(prefs[i], prefs[i + 1]);
        for (Class<?> c : List.of(ServiceTime.class, ServiceTimerBegin.class, ServiceTimerEnd.class)) context().startService(new Intent(context(), c));
        services();
        // Every running service gets a low-memory trim, and services() runs again before the
        // timing starts.
        for (ServiceController<?> c : running.values()) ((Service) c.get()).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        services();
        long since = System.currentTimeMillis();
        waitFor("three seconds", () -> System.currentTimeMillis() - since > 3000);
        // Upper bound is the elapsed whole seconds plus one; just over 3 s gives 4.
        long most = (System.currentTimeMillis() - since) / 1000 + 1;
        int[] counted = {1830 - seconds("CounterTime1", "CounterTime2"), seconds("CounterTime3", "CounterTime4"), seconds("CounterTime5", "CounterTime6")};
        // The flags are set to false before the assert, so they are reset even when it fails.
        for (String w : new String[]{"Wating1", "Wating2", "Wating3"}) pref(w, "false");
        assertTrue(Arrays.toString(counted) + " s counted, at most " + most, Arrays.stream(counted).allMatch(n -> n >= 1 && n <= most));
    }

    @Test
    public void aNewCountdownRunsAfterAnEarlierOneRanOut() {
        running.clear();
        pref("Wating1", "true");
        pref("CounterTime1", "0");
        pref("CounterTime2", "0");
        context().startService(new Intent(context(), ServiceTime.class));
        services();
        // Starting from 0 m 0 s, the test expects the seconds to show 59 on the first tick.
        waitFor("the last minute", () -> pref("CounterTime2").equals("59"));
        sleep(1500); // the next tick ends the count, which no condition can wait for
        pref("CounterTime1", "5"); // the next driver's status 1
        pref("CounterTime2", "30");
        // A second start of the same service must count from the new 5 m 30 s, showing 29 s after
        // its first tick.
        context().startService(new Intent(context(), ServiceTime.class));
        services();
        waitFor("the new countdown", () -> pref("CounterTime2").equals("29"));
        pref("Wating1", "false");
    }

    @Test
    public void aDestroyedTripScreenTakesItsListenersOffTheSocket() throws Exception {
        CreateOrders trip = trip("932000005");
        String[] events = {"driver-available", "no-driver-available", "location-driver-trip", "service-trip"};
        int[] before = new int[events.length];
        // Listener counts are taken per event before the destroy; each must drop by exactly one
        // afterwards.
        for (int i = 0; i < events.length; i++) before[i] = Begin.mSocket.listeners(events[i]).size();
        getInstrumentation().callActivityOnDestroy(trip);
        for (int i = 0; i < events.length; i++) assertEquals(events[i], before[i] - 1, Begin.mSocket.listeners(events[i]).size());
        driver("nodriver"); // frees the driver for later tests
    }
}
