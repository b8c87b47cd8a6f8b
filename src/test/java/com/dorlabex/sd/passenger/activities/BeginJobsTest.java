/*
 * Tests the Begin start-up screen against the backend at ApiCall.ipAddress. started starts Begin
 * and waits until it opens a screen, after which the tests read the stored reply and what was
 * opened. The failure paths show an AlertDialog: its positive button repeats the request, and its
 * negative button finishes Begin. The tests cover an older app version, a returning passenger, an
 * unreachable server, an unreadable reply and starting offline.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.UpDateIPAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BeginJobsTest extends AppTest {
    /**
     * Captured when the test instance is created, before the test changes the static field, so
     * restore can put it back.
     */
    private final String api = ApiCall.ipAddress;

    @After
    public void restore() {
        ApiCall.ipAddress = api;
    }

    private static Begin started() {
        Begin begin = start(Begin.class);
        waitFor("the start reply", () -> startedBy(begin) != null);
        return begin;
    }

    @Test
    public void startStoresTheReplyAndOpensSignUp() throws Exception {
        Begin begin = started();
        assertEquals(SignUp.class.getName(), startedBy(begin));
        // Besides opening SignUp, Begin starts the UpDateIPAddress service.
        assertEquals(UpDateIPAddress.class.getName(), shadowOf(begin).getNextStartedService().getComponent().getClassName());
        // The whole reply is kept as getDataCustomer. Element 0 is an array whose first object has
        // TaxiID, and element 1 is the config object.
        JSONArray reply = new JSONArray(pref("getDataCustomer"));
        assertTrue(reply.getJSONArray(0).getJSONObject(0).has("TaxiID"));
        JSONObject config = reply.getJSONObject(1);
        assertEquals(context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName, config.getString("AppCustomer"));
        // Each listed config key is also copied to a preference of the same name with the same
        // value.
        for (String key : new String[]{"callCenter", "UpDateCustomer", "promoCode", "promoCost", "promoStatus", "tocken"}) {
            assertEquals(key, config.getString(key), pref(key));
        }
        assertEquals("0912345000 SAFARI10", pref("callCenter") + " " + pref("promoCode"));
    }

    @Test
    public void olderAppOpensVersionAppWhoseUpdateOpensTheStore() {
        // A versionName of "0.9" makes Begin open VersionApp. Its update button opens the store
        // page for this package and finishes VersionApp.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        Begin begin = started();
        assertEquals(VersionApp.class.getName(), startedBy(begin));
        VersionApp version = Robolectric.buildActivity(VersionApp.class, shadowOf(begin).getNextStartedActivity()).setup().get();
        version.findViewById(R.id.UpDate).performClick();
        Intent store = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.dorlabex.sd.passenger", Uri.parse(store.getDataString()).getQueryParameter("id"));
        assertTrue(version.isFinishing());
    }

    @Test
    public void serverDownDialogsOtherButtonCloses() {
        // The request fails, so the retry dialog appears; the negative button finishes Begin
        // without opening any screen.
        ApiCall.ipAddress = "http://127.0.0.1:9/service/Passenger?action=";
        Begin begin = start(Begin.class);
        waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the dialog closed", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(begin.isFinishing());
        assertNull(startedBy(begin));
    }

    @Test
    public void returningPassengerGetsProfileAndGoesToMap() throws Exception {
        // A registered passenger with a name and email. Flag "true" and CustomerID make Begin
        // fetch the profile, and ImageProFile is stored as the text "NULL" because no image was
        // set.
        String id = new JSONObject(server("/service/Passenger?action=signUpPassenger&Phone=916000001")).getString("passengerId");
        server("/service/Passenger?action=UpDateCustomers.php&CustomerName=Nour&Email=nour@example.com&CustomerID=" + id);
        pref("Flag", "true");
        pref("CustomerID", id);
        Begin begin = started();
        assertEquals("Nour 916000001 nour@example.com NULL",
                pref("CustomerName") + " " + pref("Phone") + " " + pref("Email") + " " + pref("ImageProFile"));
        // SignUp, built from Begin's intent, forwards straight to MainActivity for this stored
        // passenger.
        SignUp signUp = Robolectric.buildActivity(SignUp.class, shadowOf(begin).getNextStartedActivity()).setup().get();
        assertEquals(MainActivity.class.getName(), startedBy(signUp));
    }

    /** Waits for the retry dialog, taps retry and sees SignUp opened. */
    private static void retried(Begin begin) {
        waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button repeats the request. By then the caller has restored the address, so
        // the request succeeds and SignUp opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the start reply", () -> startedBy(begin) != null);
        assertEquals(SignUp.class.getName(), startedBy(begin));
    }

    @Test
    public void unreadableReplyOffersRetry() {
        // The /ip path gives Begin a reply it cannot use. The address is restored right after
        // start, so only the first request goes there.
        ApiCall.ipAddress = SERVER + "/ip?action=";
        Begin begin = start(Begin.class);
        ApiCall.ipAddress = api;
        retried(begin);
    }

    @Test
    public void offlineStartsRetryMakesTheSocket() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Begin starts with no active network. mSocket is cleared first, so the final assert shows
        // that the retry created it.
        shadowOf(cm).setActiveNetworkInfo(null);
        Begin.mSocket = null;
        Begin begin = start(Begin.class);
        shadowOf(cm).setActiveNetworkInfo(network);
        retried(begin);
        assertNotNull(Begin.mSocket);
    }
}
