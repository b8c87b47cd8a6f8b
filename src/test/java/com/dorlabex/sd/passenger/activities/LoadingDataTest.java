/*
 * Tests LoadingData, which runs after sign-up and reads the passenger's profile. A passenger with
 * no name goes to UpDateCustomer, and one named on the server goes to MainActivity, with name,
 * email and phone copied into prefs. The second test points ApiCall.ipAddress at a failing address
 * and then at an endpoint with no profile reply, expecting a retry dialog each time. It restores
 * the address before each retry and checks that no new Volley dispatcher threads appeared. The api
 * field and the @After method put the static address back for later tests.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.volley.NetworkDispatcher;
import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoadingDataTest extends AppTest {
    /**
     * Captured when the test instance is built, before any test changes the static address.
     */
    private final String api = ApiCall.ipAddress;

    @After
    public void restore() {
        ApiCall.ipAddress = api;
    }

    private static void signedUp(String phone) throws Exception {
        JSONObject p = new JSONObject(server("/service/Passenger?action=signUpPassenger&Phone=" + phone));
        pref("CustomerID", p.getString("passengerId"));
        pref("tocken", p.getString("tocken"));
    }

    @Test
    public void newPassengerOpensProfileKnownOneMain() throws Exception {
        signedUp("914000001");
        LoadingData loading = start(LoadingData.class);
        waitFor("the profile", () -> startedBy(loading) != null);
        assertEquals(UpDateCustomer.class.getName(), startedBy(loading));
        assertEquals("NULL", pref("CustomerName"));
        assertEquals("914000001", pref("Phone"));
        // Drops the intents the first LoadingData started, before the second passenger's run.
        shadowOf(loading).clearNextStartedActivities();

        signedUp("914000002");
        server("/service/Passenger?action=UpDateCustomers.php&CustomerName=Amna&Email=amna@example.com&CustomerID=" + pref("CustomerID"));
        LoadingData known = start(LoadingData.class);
        waitFor("the map", () -> startedBy(known) != null);
        assertEquals(MainActivity.class.getName(), startedBy(known));
        assertEquals("Amna", pref("CustomerName"));
        assertEquals("amna@example.com", pref("Email"));
        assertEquals("914000002", pref("Phone"));
    }

    @Test
    public void serverDownOrNoProfileReplyOffersRetryAndStartsNoQueue() throws Exception {
        signedUp("914000003");
        VolleySingleton.getInstance(context());
        long queues = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        // Two failing cases in turn: a local address the request cannot reach, and a server path
        // that answers without a profile.
        for (String bad : new String[]{"http://127.0.0.1:9/service/Passenger?action=", SERVER + "/ip?action="}) {
            ApiCall.ipAddress = bad;
            LoadingData loading = start(LoadingData.class);
            waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Restored before pressing retry, so the retried request reaches the real server and
            // the profile screen opens.
            ApiCall.ipAddress = api;
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the profile", () -> startedBy(loading) != null);
            assertEquals(UpDateCustomer.class.getName(), startedBy(loading));
        }
        assertEquals(queues, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }
}
