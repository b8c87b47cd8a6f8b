/*
 * Drives the SMS confirmation screen against the test server. One test signs up by phone and reads
 * back the code the server sent. It checks that a wrong code leaves the screen in place, and that
 * the right code opens LoadingData with the server's passenger id and token stored. The other test
 * starts ConfirmCode with a phone change pending and points the API at a failing address so a
 * retry dialog appears. It then restores the address, retries, and counts Volley NetworkDispatcher
 * threads before and after to check that no extra request queue was started.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConfirmCodeTest extends AppTest {

    @Test
    public void gatewayCodeSignsUpAndLoadsProfile() throws Exception {
        SignUp signUp = start(SignUp.class);
        ((EditText) signUp.findViewById(R.id.Phone)).setText("913456789");
        signUp.findViewById(R.id.Registry).performClick();
        waitFor("ConfirmCode", () -> startedBy(signUp) != null);
        ConfirmCode confirm = Robolectric.buildActivity(ConfirmCode.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
        // The server's last SMS for this phone is split on spaces, and its first word is taken as
        // the code.
        String code = server("/sms/last?phone=913456789").split(" ")[0];
        EditText field = confirm.findViewById(R.id.ConfirmCode1);

        // The wrong code is picked so that it always differs from the real one: 998 when the real
        // code is 999, otherwise 999.
        field.setText(code.equals("999") ? "998" : "999");
        // A fixed 3.5 s wait rather than a condition, because the check is that nothing happens;
        // the goal name counts this as two code checks.
        long end = System.currentTimeMillis() + 3500;
        waitFor("two code checks", () -> System.currentTimeMillis() > end);
        assertNull(startedBy(confirm));
        assertEquals(View.VISIBLE, field.getVisibility());

        field.setText(code);
        waitFor("LoadingData", () -> startedBy(confirm) != null);
        assertEquals(LoadingData.class.getName(), startedBy(confirm));
        // Signing the same phone up again is how the test reads the id and token, and the asserts
        // rely on the server repeating them for a known phone.
        JSONObject passenger = new JSONObject(server("/service/Passenger?action=signUpPassenger&Phone=913456789"));
        assertEquals(passenger.getString("passengerId"), pref("CustomerID"));
        assertEquals(passenger.getString("tocken"), pref("tocken"));
    }

    @Test
    public void failedPhoneUpdateOffersRetryAndStartsNoQueue() throws Exception {
        pref("CustomerID", new JSONObject(server("/service/Passenger?action=signUpPassenger&Phone=913000001")).getString("passengerId"));
        pref("Phone", "913000002");
        pref("numberCode", "4321");
        pref("typeRegistry", "false");
        VolleySingleton.getInstance(context());
        // Counted only after the singleton exists, so any further dispatcher threads must come
        // from a new queue.
        long queues = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        String api = ApiCall.ipAddress;
        ApiCall.ipAddress = "http://127.0.0.1:9/service/Passenger?action=";
        ConfirmCode confirm = start(ConfirmCode.class);
        ((EditText) confirm.findViewById(R.id.ConfirmCode1)).setText("4321");
        // The finally restores the address even if the wait times out, so later tests still reach
        // the server.
        try {
            waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            ApiCall.ipAddress = api;
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("LoadingData", () -> startedBy(confirm) != null);
        assertEquals(LoadingData.class.getName(), startedBy(confirm));
        assertTrue(server("/service/Passenger?action=SelectCustomers.php&CustomerID=" + pref("CustomerID")).contains("913000002"));
        assertEquals(queues, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }
}
