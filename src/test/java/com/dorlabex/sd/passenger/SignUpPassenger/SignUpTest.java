/*
 * Robolectric tests of sign-up against the test server: a phone number leads through SignUp,
 * VerificationCode and Register to MainActivity, and the code the app sends is read back as the
 * server's last SMS for that number. They cover a new and a returning passenger, refused numbers,
 * a wrong code with the resend countdown, and retries after failed server calls.
 */
package com.dorlabex.sd.passenger.SignUpPassenger;

import static com.dorlabex.sd.passenger.activites.SplashTest.DOWN;
import static com.dorlabex.sd.passenger.activites.SplashTest.next;
import static com.dorlabex.sd.passenger.activites.SplashTest.panel;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activites.SplashTest;
import com.dorlabex.sd.passenger.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

    @After
    public void serverBack() {
        // Tests here reassign static ApiCall addresses, which outlive a test, so SplashTest's
        // serverBack runs after each one.
        new SplashTest().serverBack();
    }

    /**
     * Fills one field, then taps one button, as a person would.
     */
    private static void type(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    private static SignUp signUp(String phone) {
        SignUp signUp = start(SignUp.class);
        type(signUp, R.id.phone, phone, R.id.signUp);
        return signUp;
    }

    /**
     * The reply starts with the message text, so the first space-separated word is returned; a
     * message "none yet" gives "none".
     */
    private static String sms(String phone) {
        return server("/sms/last?phone=" + phone).split(" ")[0];
    }

    @Test
    public void newPassengerRegistersThenIsKnown() {
        VerificationCode verification = next(signUp("952000001"), VerificationCode.class);
        // The screen shows the typed number with the +249 prefix.
        assertEquals("+249952000001", ((TextView) verification.findViewById(R.id.phone)).getText().toString());
        String code = sms("952000001");
        assertTrue(code.matches("\\d{4}"));
        type(verification, R.id.codeSms, code, R.id.checkOTP);
        Register register = next(verification, Register.class);
        // An empty name must set a field error and open no screen.
        type(register, R.id.name, "", R.id.signUp);
        assertNotNull(((EditText) register.findViewById(R.id.name)).getError());
        assertNull(startedBy(register));
        type(register, R.id.name, "Amna Ali", R.id.signUp);
        next(register, MainActivity.class);
        assertEquals("Amna Ali", pref("passenger_name"));

        // Overwriting the stored name makes the last check prove that the second sign-in wrote the
        // name again.
        pref("passenger_name", "NULL");
        VerificationCode again = next(signUp("952000001"), VerificationCode.class);
        type(again, R.id.codeSms, sms("952000001"), R.id.checkOTP);
        next(again, MainActivity.class);
        assertEquals("Amna Ali", pref("passenger_name"));
        assertEquals("MainActivity", pref("registry"));
    }

    @Test
    public void emptyOrInvalidNumberSendsNothing() {
        // Seeds "none yet" as the last message for that number, so getting "none" at the end shows
        // no code was sent.
        server("/BulkSMS/webacc.aspx?Nums=249852000003&smstext=none%20yet");
        // Empty, one digit short, and a different leading digit: each must be refused.
        for (String phone : new String[]{"", "95200000", "852000003"}) {
            SignUp signUp = signUp(phone);
            assertNotNull(((EditText) signUp.findViewById(R.id.phone)).getError());
            assertNull(startedBy(signUp));
        }
        assertEquals("رقم هاتف خاطئ", ShadowToast.getTextOfLatestToast());
        assertEquals("none", sms("852000003"));
        assertEquals("", pref("verificationCode"));
    }

    @Test
    public void wrongCodeToastAndResendLink() {
        // Stores a phone, a code and a type as though a code had been sent, so VerificationCode
        // can start directly.
        pref("passenger_phone", "952000004");
        pref("verificationCode", "1234");
        pref("type", "1");
        VerificationCode verification = start(VerificationCode.class);
        type(verification, R.id.codeSms, "4321", R.id.checkOTP);
        assertEquals("رمز التفعيل خطأ", ShadowToast.getTextOfLatestToast());
        assertNull(startedBy(verification));

        View resend = verification.findViewById(R.id.sendSMS);
        assertEquals(View.GONE, resend.getVisibility());
        verification.minutes = 0; // the countdown's last seconds
        verification.second = 2;
        waitFor("the end of the countdown", () -> resend.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verification.findViewById(R.id.time).getVisibility());
        resend.performClick();
        waitFor("a new countdown", () -> resend.getVisibility() == View.GONE);
        assertEquals(pref("verificationCode"), sms("952000004"));
        type(verification, R.id.codeSms, pref("verificationCode"), R.id.checkOTP);
        next(verification, Register.class);
    }

    @Test
    public void serverDownRetryRepeatsLastCall() {
        // The SMS call fails first; choosing retry repeats it and the flow goes on.
        ApiCall.sms = DOWN;
        SignUp signUp = signUp("952000005");
        panel(signUp, R.id.re_try);
        VerificationCode verification = next(signUp, VerificationCode.class);
        assertEquals(pref("verificationCode"), sms("952000005"));

        // ipAddress is set DOWN again before the second try, so that try fails too and retry is
        // tested on a failing call.
        ApiCall.ipAddress = DOWN;
        type(verification, R.id.codeSms, pref("verificationCode"), R.id.checkOTP);
        panel(verification, R.id.no_re_try);
        ApiCall.ipAddress = DOWN;
        verification.findViewById(R.id.checkOTP).performClick();
        panel(verification, R.id.re_try);
        Register register = next(verification, Register.class);

        ApiCall.ipAddress = DOWN;
        type(register, R.id.name, "Sara", R.id.signUp);
        panel(register, R.id.re_try);
        next(register, MainActivity.class);
    }
}
