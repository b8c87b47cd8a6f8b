/*
 * Checks that Begin's retry dialog recovers. With the API unreachable the dialog appears; the
 * address is restored before tapping retry, and the second request stores a reply starting with
 * "[[" and opens SignUp.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BeginTest extends AppTest {

    @Test
    public void serverDownShowsRetryDialogWhoseRetrySendsAgain() {
        String api = ApiCall.ipAddress;
        ApiCall.ipAddress = "http://127.0.0.1:9/service/Passenger?action=";
        Begin begin = start(Begin.class);
        waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ApiCall.ipAddress = api;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the start reply", () -> startedBy(begin) != null);
        assertEquals(SignUp.class.getName(), startedBy(begin));
        assertTrue(pref("getDataCustomer").startsWith("[["));
    }
}
