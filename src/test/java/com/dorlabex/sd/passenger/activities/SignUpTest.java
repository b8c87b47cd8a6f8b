/*
 * Drives the SignUp activity through its phone field and registry button, then checks the stored
 * prefs, the server's replies and which activity starts next. A valid new number gets a
 * four-character code by SMS and moves on to ConfirmCode. Malformed numbers are refused before any
 * request, and a number the server forbids shows a message instead. Stored trip prefs skip the
 * form entirely, and failed or unreadable replies show a retry dialog that reuses the one Volley
 * queue.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

    /**
     * Sets the number before clicking, so the click reads the new text.
     */
    private static void register(SignUp signUp, String phone) {
        ((EditText) signUp.findViewById(R.id.Phone)).setText(phone);
        signUp.findViewById(R.id.Registry).performClick();
    }

    @Test
    public void newNumberGetsSmsCodeAndOpensConfirmCode() {
        SignUp signUp = start(SignUp.class);
        register(signUp, "912345678");
        waitFor("ConfirmCode", () -> startedBy(signUp) != null);
        assertEquals(ConfirmCode.class.getName(), startedBy(signUp));
        // The code saved as a pref must be exactly four characters, and the server's last SMS to
        // the number must start with that same code.
        assertEquals(4, pref("numberCode").length());
        assertEquals(pref("numberCode") + " is your Safari Verification Code.", server("/sms/last?phone=912345678"));
        assertEquals("912345678", pref("Phone"));
        assertEquals("true", pref("typeRegistry"));
    }

    @Test
    public void emptyOrWrongNumberSendsNothing() {
        SignUp signUp = start(SignUp.class);
        EditText phone = signUp.findViewById(R.id.Phone);
        register(signUp, "");
        // An empty field gets an error but no toast, whereas each malformed number below gets
        // both.
        assertNotNull(phone.getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        for (String wrong : new String[]{"12345678", "812345678"}) {
            // Clearing the error first means each assertNotNull below proves that this number set
            // its own error.
            phone.setError(null);
            register(signUp, wrong);
            assertNotNull(phone.getError());
            assertEquals(signUp.getString(R.string.inCorrectPhoneNumber), ShadowToast.getTextOfLatestToast());
        }
        // The condition holds from the start, so the checks below follow one pass of waitFor and
        // nothing more.
        waitFor("idle", () -> true);
        // PhoneData2 staying GONE and no activity being started mean none of the three numbers got
        // past the form.
        assertEquals(View.GONE, signUp.findViewById(R.id.PhoneData2).getVisibility());
        assertNull(startedBy(signUp));
    }

    @Test
    public void forbiddenNumberShowsForbiddenMessage() {
        SignUp signUp = start(SignUp.class);
        register(signUp, "911111111");
        waitFor("the forbidden message", () -> signUp.findViewById(R.id.messageCode).getVisibility() == View.VISIBLE);
        // The message shows the number with the +249 prefix ahead of the nine digits typed.
        assertTrue(texts(signUp.findViewById(R.id.messageCode)).contains("+249911111111"));
        assertTrue(texts(signUp.findViewById(R.id.messageCode)).contains(signUp.getString(R.string.AllName5)));
        assertEquals("true", pref("Forbidden"));
        assertNull(startedBy(signUp));
    }

    @Test
    public void returningPassengerWithATripGoesBackToIt() {
        // With these three prefs set, starting SignUp alone, with no click, leads straight to
        // CreateOrders.
        pref("Flag", "true");
        pref("Forbidden", "false");
        pref("Positions", "true");
        assertEquals(CreateOrders.class.getName(), startedBy(start(SignUp.class)));
    }

    @Test
    public void serverDownOrNoNumberReplyOffersRetryAndStartsNoQueue() {
        VolleySingleton.getInstance(context());
        // The singleton is created before the count, so its dispatcher threads already exist; the
        // final check demands the same count after both failures and retries, so no new request
        // queue was built.
        long queues = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        String api = ApiCall.ipAddress;
        // Two bad endpoints: a loopback address on port 9, and the server's /ip path, whose reply
        // is not the answer sign-up expects.
        for (String bad : new String[]{"http://127.0.0.1:9/service/Passenger?action=", SERVER + "/ip?action="}) {
            ApiCall.ipAddress = bad;
            SignUp signUp = start(SignUp.class);
            register(signUp, "912345670");
            // The address is restored right after the click, so only the failed request used the
            // bad one, and the retry tapped below goes to the real server and ends in ConfirmCode.
            ApiCall.ipAddress = api;
            waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("ConfirmCode", () -> startedBy(signUp) != null);
            assertEquals(ConfirmCode.class.getName(), startedBy(signUp));
        }
        assertEquals(queues, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }
}
