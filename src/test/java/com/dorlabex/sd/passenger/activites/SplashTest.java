package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SplashTest extends AppTest {
    static final String API = ApiCall.ipAddress;
    static HttpServer http;

    @After
    public void serverBack() {
        ApiCall.ipAddress = API;
        if (http != null) http.stop(0);
        http = null;
    }

    /** Splash after its delay; returns the screen it opens. */
    private static String splash() {
        Splash splash = start(Splash.class);
        later(5000);
        waitFor("the next screen", () -> startedBy(splash) != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** A passenger of the stand-in server, signed in on this device; returns its id. */
    static String passenger(String phone) throws Exception {
        String id = new JSONObject(server("/service/Passenger?action=isLive&phone=" + phone)).getString("passenger_id");
        pref("registry", "MainActivity");
        pref("passengerId", id);
        pref("walkThrow", "true");
        return id;
    }

    /** A trip of that passenger; returns the order id. */
    static String order(String passengerId, String cost) {
        return server("/service/Passenger?action=CreateOrder.php&CarID=1&CustomerID=" + passengerId + "&Cost=" + cost
                + "&LatitudeBegin=15.5775&LongitudeBegin=32.5467&LatitudeEnd=15.6091&LongitudeEnd=32.5362"
                + "&Distance=3.7&LocationNameBegin=Home&LocationNameEnd=University%20of%20Khartoum");
    }

    /** An HTTP service that gives every action the one reply: what the stand-in server never says. */
    static String service(String reply) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/?action=";
    }

    @Test
    public void loadingStoresTheTokenAndOpensTheWalkthroughFirst() {
        assertEquals(ViewPagerDemo.class.getName(), splash());
        assertEquals(32, pref("token_api").length());
        assertEquals("0912345000", pref("call_center"));
        assertEquals("0", pref("status_trip"));
    }

    @Test
    public void afterTheWalkthroughTheRegistryPicksTheScreen() {
        pref("walkThrow", "true");
        assertEquals(Language.class.getName(), splash());
        assertEquals("Splash", pref("className"));
        pref("registry", "VerificationCode");
        assertEquals(VerificationCode.class.getName(), splash());
        pref("registry", "Register");
        assertEquals(Register.class.getName(), splash());
    }

    @Test
    public void signedInWithoutTripOpensMainActivityOrVersionWhenTheServersVersionDiffers() throws Exception {
        passenger("951000001");
        pref("step_trip", "0");
        assertEquals(MainActivity.class.getName(), splash());
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        assertEquals(Version.class.getName(), splash());
    }

    @Test
    public void aRunningTripMapsItsStatusAndOpensTheMapForANewTrip() throws Exception {
        String trip = order(passenger("951000002"), "120");
        server("/driver?order=" + trip + "&do=accept");
        server("/driver?order=" + trip + "&do=status&status=1");
        pref("tripId", trip);
        pref("step_trip", "1");
        pref("new_trip", "1");
        assertEquals(MapsActivity.class.getName(), splash());
        assertEquals("1", pref("status_trip"));
        assertEquals("2", pref("step_trip"));
        assertTrue(pref("m_time").matches("\\d+") && pref("s_time").matches("\\d+"));
        assertEquals("Splash", pref("from_class"));

        server("/driver?order=" + trip + "&do=status&status=3");
        pref("new_trip", "0");
        assertEquals(MainActivity.class.getName(), splash());
        assertEquals("2", pref("status_trip"));
        assertEquals("0", pref("step_trip"));
    }

    @Test
    public void serverDownOrRefusalShowsTheRetryPanel() throws Exception {
        ApiCall.ipAddress = "http://127.0.0.1:9/service/Passenger?action=";
        Splash splash = start(Splash.class);
        later(5000);
        View panel = splash.findViewById(R.id.message_conn);
        waitFor("the retry panel", () -> panel.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.no_re_try).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(splash.isFinishing());

        ApiCall.ipAddress = service("{\"token\":\"t0\",\"success\":false}");
        splash.findViewById(R.id.re_try).performClick();
        waitFor("the retry panel again", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("t0", pref("token_api"));

        ApiCall.ipAddress = API;
        splash.findViewById(R.id.re_try).performClick();
        waitFor("the walkthrough", () -> startedBy(splash) != null);
        assertEquals(ViewPagerDemo.class.getName(), startedBy(splash));
    }
}
