/*
 * Tests the Splash launcher's routing and holds helpers shared by other screen tests. The helpers
 * cover server and SMS addresses read from system properties, a local HttpServer that answers one
 * fixed reply, passenger and order creation on the backend, and next and panel for following
 * screens and retry panels. ApiCall addresses are static, so any test that redirects them relies
 * on serverBack running afterwards to restore them and stop http. The Splash tests call
 * later(5000) before expecting the next screen.
 */
package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.SignUpPassenger.Register;
import com.dorlabex.sd.passenger.SignUpPassenger.VerificationCode;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.dorlabex.sd.passenger.walkthrow.ViewPagerDemo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;

public class SplashTest extends AppTest {
    /**
     * API and SMS are the configured endpoints and are null when the property is unset. DOWN is
     * the address the tests use to make requests fail.
     */
    public static final String API = System.getProperty("passenger.api"), SMS = System.getProperty("passenger.sms"), DOWN = "http://127.0.0.1:9/";
    /**
     * Shared across the package. Each service call replaces it without stopping the previous
     * server, so serverBack stops only the latest one.
     */
    static HttpServer http;

    @After
    public void serverBack() {
        ApiCall.ipAddress = API;
        ApiCall.sms = SMS;
        if (http != null) http.stop(0);
    }

    /** The screen the given one opened, built from its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> startedBy(from) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the screen opened something else. The new activity is built from that same
        // intent, so its extras carry over.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the retry panel, brings the servers back and taps that button of it. */
    public static void panel(Activity screen, int button) {
        View panel = screen.findViewById(R.id.message_conn);
        waitFor("the retry panel", () -> panel.getVisibility() == View.VISIBLE);
        // The servers are restored before the tap, so the retry reaches them; the panel must be
        // gone right after the click.
        new SplashTest().serverBack();
        screen.findViewById(button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Splash after its delay opens that screen and leaves. */
    private static void opens(Class<?> screen) {
        Splash splash = start(Splash.class);
        later(5000);
        waitFor("the next screen", () -> startedBy(splash) != null);
        // isFinishing shows that Splash closed itself after routing.
        assertTrue(splash.isFinishing());
        assertEquals(screen.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** A passenger of the stand-in server, signed in here. */
    static String passenger(String phone) throws Exception {
        // isLive returns the passenger_id for the phone. The preferences then mark registration
        // done and the walkthrough seen, which lets Splash reach MainActivity.
        String id = new JSONObject(server("/service/Passenger?action=isLive&phone=" + phone)).getString("passenger_id");
        pref("registry", "MainActivity");
        pref("passengerId", id);
        pref("walkThrow", "true");
        return id;
    }

    static String order(String passengerId, String cost) {
        // Fixed pick-up and drop points and names. "Home" and "University of Khartoum" are the
        // names the Booking tests look for.
        return server("/service/Passenger?action=CreateOrder.php&CarID=1&CustomerID=" + passengerId + "&Cost=" + cost
                + "&LatitudeBegin=15.5775&LongitudeBegin=32.5467&LatitudeEnd=15.6091&LongitudeEnd=32.5362"
                + "&Distance=3.7&LocationNameBegin=Home&LocationNameEnd=University%20of%20Khartoum");
    }

    /** A service giving this reply, which the stand-in server never gives. */
    static String service(String reply) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The content length uses reply.length(), which equals the byte count only for ASCII
            // replies such as these.
            ex.sendResponseHeaders(200, reply.length());
            ex.getResponseBody().write(reply.getBytes());
            ex.close();
        });
        http.start();
        // The address ends in "?action=", like ApiCall's base address, and the "/" context makes
        // every path reach this one handler.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/?action=";
    }

    @Test
    public void loadingStoresTokenAndOpensWalkthrough() {
        opens(ViewPagerDemo.class);
        // The token is stored as 32 characters, and the call-centre number is saved from the same
        // start-up.
        assertEquals(32, pref("token_api").length());
        assertEquals("0912345000", pref("call_center"));
    }

    @Test
    public void registryAndVersionPickTheScreen() throws Exception {
        // Each step sets one more preference and moves the route forward. A seen walkthrough leads
        // to Language, then each registry value leads to its screen, then a signed-in passenger
        // with step_trip 0 leads to MainActivity, and finally versionName "0.9" leads to Version.
        pref("walkThrow", "true");
        opens(Language.class);
        assertEquals("Splash", pref("className"));
        pref("registry", "VerificationCode");
        opens(VerificationCode.class);
        pref("registry", "Register");
        opens(Register.class);
        passenger("951000001");
        pref("step_trip", "0");
        opens(MainActivity.class);
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        opens(Version.class);
    }

    @Test
    public void runningTripMapsStatusAndOpensMapForNewTrip() throws Exception {
        String trip = order(passenger("951000002"), "120");
        server("/driver?order=" + trip + "&do=accept");
        // The driver accepts and sets status 1. With step_trip 1 and new_trip 1, Splash must open
        // MapsActivity, store status_trip "1" and advance step_trip to "2".
        server("/driver?order=" + trip + "&do=status&status=1");
        pref("tripId", trip);
        pref("step_trip", "1");
        pref("new_trip", "1");
        Splash splash = start(Splash.class);
        later(5000);
        MapsActivity map = next(splash, MapsActivity.class);
        assertEquals("1", pref("status_trip"));
        assertEquals("2", pref("step_trip"));
        // m_time and s_time must be digit-only strings, and the map shows them as "Time: m:s".
        assertTrue(pref("m_time").matches("\\d+") && pref("s_time").matches("\\d+"));
        assertTrue(texts(map.getWindow().getDecorView()).contains("Time: " + pref("m_time") + ":" + pref("s_time")));

        // Status 3 with new_trip "0" routes to MainActivity instead, storing status_trip "2" and
        // resetting step_trip to "0".
        server("/driver?order=" + trip + "&do=status&status=3");
        pref("new_trip", "0");
        opens(MainActivity.class);
        assertEquals("2", pref("status_trip"));
        assertEquals("0", pref("step_trip"));
        server("/service/Passenger?action=cancelTrip&tripId=" + trip);
    }

    @Test
    public void serverDownOrRefusalShowsRetryPanel() throws Exception {
        ApiCall.ipAddress = DOWN;
        Splash splash = start(Splash.class);
        later(5000);
        panel(splash, R.id.no_re_try);
        // The refused reply still carries a token, which is stored as "t0" even though success is
        // false. After the second panel, Splash goes on to the walkthrough.
        ApiCall.ipAddress = service("{\"token\":\"t0\",\"success\":false}");
        splash.findViewById(R.id.re_try).performClick();
        panel(splash, R.id.re_try);
        assertEquals("t0", pref("token_api"));
        next(splash, ViewPagerDemo.class);
    }
}
