/*
 * Exercises the trip summary screen end to end against the test server. signedIn stores the
 * preferences earlier screens would leave, ordered and accepted walk an order through creation and
 * driver acceptance, and services stands in for Android's service lifecycle, keeping its
 * controllers in the static running map. Tests read results back both from preferences and from
 * the server's order list through serverOrder, and compare screen text joined by screenText. Only
 * signedIn clears running, so within a test services should run after signedIn, or controllers
 * left by an earlier test are reused.
 */
package com.dorlabex.sd.passenger.activities;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.ServiceTimeCancel;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OrderDataTest extends AppTest {
    /**
     * Maps a service's class name to the controller built for it, so a second start of the same
     * service reuses one instance.
     */
    static final Map<String, ServiceController<?>> running = new HashMap<>();

    /** Signs a passenger up on the server, starts the app through Begin, then stores what the home map,
     *  ShowTaxi (Economy, a trip with a destination) and EndLocation (a point confirmed on the map) store. */
    public static void signedIn(String phone) throws Exception {
        // Cleared first so controllers from a previous test's services aren't reused.
        running.clear();
        // The sign-up reply supplies the passenger id and token, and the CustomerID stored from it
        // is what serverOrder lists orders by.
        JSONObject p = new JSONObject(server("/service/Passenger?action=signUpPassenger&SerialNumber=5e1f0c2a9b7d4e31&Phone=" + phone));
        pref("CustomerID", p.getString("passengerId"));
        pref("tocken", p.getString("tocken"));
        pref("Flag", "true");
        pref("Page", "0");
        Begin begin = start(Begin.class);
        waitFor("Begin's reply", () -> startedBy(begin) != null);
        // Key/value pairs read two at a time; CostPath 96.4 equals Costkm 20 times Distance 4.82,
        // so the stored fare agrees with the stored per-km price and distance.
        String[] prefs = {"LatitudeBegin", "15.5935", "LongitudeBegin", "32.5305", "LocationNameBegin", "Unnamed Road",
                "SERVICE", "1", "Noting", "NULL", "usePromo", "true", "CarID", "1", "position", "0", "TaxiName", "Economy",
                "TaxiNumber", "4", "Costkm", "20", "RangTaxi", "50", "onClicked", "false", "LatitudeEnd", "15.6335",
                "LongitudeEnd", "32.5505", "LocationNameEnd", "Souq Arabi", "CostPath", "96.4", "Distance", "4.82",
                "FlagDistance", "false", "PageLocation", "1"};
        // An odd-length array would throw on its last key, so entries must stay paired.
        for (int i = 0; i < prefs.length; i += 2) pref(prefs[i], prefs[i + 1]);
    }

    /** Orders from the summary screen and waits for the server's order id. */
    public static OrderData ordered() {
        OrderData screen = start(OrderData.class);
        // Reset before the click so the wait below ends only when this order's id is stored, not
        // one left from an earlier order.
        pref("OrderID", "0");
        screen.findViewById(R.id.CreateOrder).performClick();
        waitFor("the order id", () -> !pref("OrderID").equals("0"));
        return screen;
    }

    /** A driver accepts the order; returns the trip screen OrderData opens, with the services it starts running. */
    public static CreateOrders accepted(Activity screen, String driver) {
        // The driver argument is appended straight after do=accept, so callers pass either an
        // empty string or a further query parameter beginning with &.
        server("/driver?order=" + pref("OrderID") + "&do=accept" + driver);
        waitFor("the trip screen", () -> CreateOrders.class.getName().equals(startedBy(screen)));
        // getNextStartedActivity takes the intent OrderData started, so the trip screen is built
        // with the extras the app passed.
        CreateOrders trip = Robolectric.buildActivity(CreateOrders.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Runs the services the switch to the trip screen started or stopped, once that screen is
        // set up.
        services();
        return trip;
    }

    /** Runs the services the app started or stopped, as Android does: one instance each, a start command per start. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void services() {
        // Stops are handled before starts, so a service stopped and started again between calls is
        // destroyed and then rebuilt as a new instance. Both queues are drained, so each call sees
        // only the intents sent since the last call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<?> c = running.remove(i.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            // Intents for the UpDateIPAddress service are dropped without building a controller.
            if (name.endsWith("UpDateIPAddress")) continue;
            ServiceController c = running.get(name);
            if (c == null) {
                try {
                    // Class.forName loads the service named in its intent; a name with no class
                    // fails the test as an AssertionError.
                    running.put(name, c = Robolectric.buildService((Class) Class.forName(name), i).create());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            // One start command per started intent, with flags 0 and start id 1 each time.
            c.startCommand(0, 1);
        }
    }

    static JSONObject serverOrder(String id) throws Exception {
        JSONArray all = new JSONObject(server("/service/Passenger?action=ListOrder.php&CustomerID=" + pref("CustomerID"))).getJSONArray("ListOrder");
        // Compares the server's integer OrderID as text with the id kept in preferences; returns
        // null when the passenger has no order with that id.
        for (int i = 0; i < all.length(); i++) if (String.valueOf(all.getJSONObject(i).getInt("OrderID")).equals(id)) return all.getJSONObject(i);
        return null;
    }

    public static int serverStatus(String id) {
        try {
            // A missing order makes serverOrder return null, so getInt throws a
            // NullPointerException here, which is reported like a JSON error, as an
            // AssertionError.
            return serverOrder(id).getInt("Status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String screenText(Activity a) {
        // Joining with "|" lets an assertion check that texts appear next to each other in order,
        // e.g. "Pick-up|Unnamed Road".
        return String.join("|", texts(a.getWindow().getDecorView()));
    }

    @Test
    public void searchedDestinationIsPricedThenTheOrderSearchesUntilADriverAccepts() throws Exception {
        signedIn("931000001");
        // With CostPath and Distance zeroed, the fare shown must come from the route distance the
        // directions service returns.
        String[] search = {"PageLocation", "2", "startTimerCost", "true", "FlagDistance", "true", "CostPath", "0", "Distance", "0"};
        for (int i = 0; i < search.length; i += 2) pref(search[i], search[i + 1]);
        // Asks for the same origin and destination signedIn stored, so the expected fare uses the
        // distance the app is given.
        int metres = new JSONObject(server("/maps/api/directions/json?origin=15.5935,32.5305&destination=15.6335,32.5505"))
                .getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value");
        String fare = String.valueOf(20 * (metres / 1000.0));
        // Cuts the fare to one decimal without rounding: for instance 4823 metres gives 20 × 4.823
        // = 96.46, shown as "96.4".
        String price = fare.substring(0, fare.indexOf('.') + 2);
        OrderData screen = start(OrderData.class);
        waitFor("the fare", () -> screenText(screen).contains("Economy|Estimated fare:  " + price + " SDG |"));
        assertTrue(screenText(screen).contains("Pick-up|Unnamed Road|Destination|Souq Arabi"));

        screen.findViewById(R.id.CreateOrder).performClick();
        waitFor("the searching view", () -> screenText(screen).contains("Looking for a driver…|Economy|Cancel the order"));
        waitFor("the order id", () -> pref("OrderID").matches("\\d+"));
        JSONObject order = serverOrder(pref("OrderID"));
        assertEquals(Double.parseDouble(price), order.getDouble("Price"), 0.001);
        assertEquals("Souq Arabi", order.getString("LocationNameEnd"));
        // Running the services the order click started lets the check below see the cancel timer
        // service among them.
        services();
        assertTrue(running.containsKey(ServiceTimeCancel.class.getName()));

        accepted(screen, "");
        assertTrue(screen.isFinishing());
        server("/driver?order=" + pref("OrderID") + "&do=nodriver"); // frees the driver for later tests
    }

    @Test
    public void rightPromoCodeTakesItsPercentOffTheFare() throws Exception {
        signedIn("931000002");
        OrderData screen = start(OrderData.class);
        screen.findViewById(R.id.Payment).performClick();
        ((EditText) screen.findViewById(R.id.promoCode)).setText(pref("promoCode"));
        screen.findViewById(R.id.usePromo).performClick();
        // Accepting the code hides the promo entry panel.
        assertEquals(View.GONE, screen.findViewById(R.id.promo).getVisibility());
        // Multiplied before dividing, in float, so the percent isn't lost to integer division; a
        // promoCost of 10 gives 96.4 − 964/100 = 96.4 − 9.64 ≈ 86.76, compared as the float's
        // string.
        String reduced = String.valueOf(96.4f - 96.4f * Integer.parseInt(pref("promoCost")) / 100);
        waitFor("the reduced fare", () -> screenText(screen).contains("Estimated fare:  " + reduced + " SDG"));
        // Opening payment again after a code is applied is answered with the toast asserted below.
        screen.findViewById(R.id.Payment).performClick();
        assertEquals("عفواً تم إستخدام الرمز", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.CreateOrder).performClick();
        waitFor("the order id", () -> pref("OrderID").matches("\\d+"));
        // The order on the server carries the reduced price, not the stored 96.4.
        assertEquals(Double.parseDouble(reduced), serverOrder(pref("OrderID")).getDouble("Price"), 0.001);
    }

    @Test
    public void wrongOrDisabledPromoCodeShowsTheError() throws Exception {
        signedIn("931000003");
        OrderData screen = start(OrderData.class);
        screen.findViewById(R.id.Payment).performClick();
        EditText code = screen.findViewById(R.id.promoCode);
        // Submitting the empty field puts an error on the EditText itself.
        screen.findViewById(R.id.usePromo).performClick();
        assertNotNull(code.getError());
        // Appending X makes the code wrong, which shows the errorPromo panel.
        code.setText(pref("promoCode") + "X");
        screen.findViewById(R.id.usePromo).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errorPromo).getVisibility());
        screen.findViewById(R.id.cancelPromo).performClick();
        // With promoStatus false even the right code is refused with the not-valid text, and
        // CostPath keeps its 96.4.
        pref("promoStatus", "false");
        screen.findViewById(R.id.Payment).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.errorPromo).getVisibility());
        code.setText(pref("promoCode"));
        screen.findViewById(R.id.usePromo).performClick();
        assertTrue(screenText(screen).contains("This promo code is not valid."));
        assertEquals("96.4", pref("CostPath"));
    }

    @Test
    public void noDriverShowsTheMessageAndTheUserCanOrderAgain() throws Exception {
        signedIn("931000004");
        OrderData screen = ordered();
        String first = pref("OrderID");
        // The driver endpoint reports no driver for this order, which replaces the searching view
        // with the message.
        server("/driver?order=" + first + "&do=nodriver");
        waitFor("the no-driver message", () -> screenText(screen).contains("No driver found|No driver is available right now. Please try again later."));
        assertFalse(screenText(screen).contains("Looking for a driver…"));
        // Dismisses the no-driver message so the order button can be used again.
        screen.findViewById(R.id.finshDriver).performClick();
        screen.findViewById(R.id.CreateOrder).performClick();
        waitFor("the second order", () -> !pref("OrderID").equals(first));
        // The second order is a new one on the server, with status 0, rather than the first order
        // reused.
        assertEquals(0, serverStatus(pref("OrderID")));
    }

    @Test
    public void cancelWhileSearchingCancelsTheOrderAndGoesHome() throws Exception {
        signedIn("931000005");
        OrderData screen = ordered();
        // CancelOrder opens the confirmation and Cancels confirms it.
        screen.findViewById(R.id.CancelOrder).performClick();
        screen.findViewById(R.id.Cancels).performClick();
        waitFor("home", () -> MainActivity.class.getName().equals(startedBy(screen)));
        assertEquals(9, serverStatus(pref("OrderID")));
        // Cancelling also sets the stored Positions flag to "false".
        assertEquals("false", pref("Positions"));
    }

    /** The live threads, Timer threads aside, that run an OrderData runnable, such as the progress spinner. */
    static long progressThreads() {
        // Matches any frame whose class is an OrderData inner or anonymous class (name prefix
        // OrderData$) running a run method; TimerThreads are left out so the price timer doesn't
        // count. The count is a snapshot taken at the moment of the call.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> !e.getKey().getClass().getName().equals("java.util.TimerThread")
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(OrderData.class.getName() + "$") && f.getMethodName().equals("run"))).count();
    }

    @Test
    public void aDestroyedSummaryStopsItsPriceTimerAndProgressThread() throws Exception {
        signedIn("931000006");
        OrderData summary = start(OrderData.class);
        // Count rises with each price timer tick, so a positive value shows the timer is running.
        waitFor("the price timer", () -> summary.Count > 0);
        getInstrumentation().callActivityOnDestroy(summary);
        // Taken after destroy; a timer still running would push Count past this value during the
        // wait below.
        int count = summary.Count;
        // before is counted after the summary's destroy, so it is the baseline the second screen's
        // progress thread is measured against.
        long since = System.currentTimeMillis(), before = progressThreads();
        OrderData screen = ordered();
        waitFor("the progress thread", () -> progressThreads() == before + 1);
        getInstrumentation().callActivityOnDestroy(screen);
        waitFor("the progress thread's end", () -> progressThreads() == before);
        // Waits more than four seconds from just after the first destroy, the time the test takes
        // as long enough for a price tick.
        waitFor("a price tick's time", () -> System.currentTimeMillis() - since > 4000);
        assertEquals(count, summary.Count);
    }
}
