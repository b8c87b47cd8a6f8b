package com.dorlabex.sd.passenger.SignUpPassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {
    private static final String API = ApiCall.ipAddress, SMS = ApiCall.sms;

    @After
    public void serverBack() {
        ApiCall.ipAddress = API;
        ApiCall.sms = SMS;
    }

    /** Types the number and taps Sign up; returns the screen. */
    private static SignUp signUp(String phone) {
        SignUp signUp = start(SignUp.class);
        ((EditText) signUp.findViewById(R.id.phone)).setText(phone);
        signUp.findViewById(R.id.signUp).performClick();
        return signUp;
    }

    /** The code the gateway got last for that phone. */
    private static String sms(String phone) {
        String text = server("/sms/last?phone=" + phone);
        return text.substring(0, text.indexOf(' '));
    }

    /** The screen the given one opened, built from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> startedBy(from) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void code(VerificationCode screen, String code) {
        ((EditText) screen.findViewById(R.id.codeSms)).setText(code);
        screen.findViewById(R.id.checkOTP).performClick();
    }

    @Test
    public void aNewPassengerGetsTheCodeBySmsThenRegistersWithAName() {
        VerificationCode verification = next(signUp("952000001"), VerificationCode.class);
        String code = sms("952000001");
        assertTrue(code.matches("[1-9]\\d{3}"));
        assertEquals("+249952000001", ((TextView) verification.findViewById(R.id.phone)).getText().toString());
        code(verification, code);
        Register register = next(verification, Register.class);
        assertEquals("Register", pref("registry"));

        register.findViewById(R.id.signUp).performClick();
        assertNotNull(((EditText) register.findViewById(R.id.name)).getError());
        assertNull(startedBy(register));
        ((EditText) register.findViewById(R.id.name)).setText("Amna Ali");
        register.findViewById(R.id.signUp).performClick();
        next(register, MainActivity.class);
        assertEquals("MainActivity", pref("registry"));
        assertEquals("Amna Ali", pref("passenger_name"));
    }

    @Test
    public void aKnownPassengerGoesStraightToMainActivity() throws Exception {
        String id = new JSONObject(server("/service/Passenger?action=isLive&phone=952000002")).getString("passenger_id");
        server("/service/Passenger?action=signUp&passenger_id=" + id + "&passenger_name=Omer");
        VerificationCode verification = next(signUp("952000002"), VerificationCode.class);
        code(verification, sms("952000002"));
        next(verification, MainActivity.class);
        assertEquals(id, pref("passengerId"));
        assertEquals("Omer", pref("passenger_name"));
        assertEquals("MainActivity", pref("registry"));
    }

    @Test
    public void anEmptyOrInvalidNumberShowsTheErrorAndSendsNothing() {
        server("/BulkSMS/webacc.aspx?Nums=249852000003&smstext=none%20yet");
        for (String phone : new String[]{"", "95200000", "852000003"}) {
            SignUp signUp = signUp(phone);
            assertNotNull(((EditText) signUp.findViewById(R.id.phone)).getError());
            assertEquals("", pref("verificationCode"));
            assertNull(startedBy(signUp));
        }
        assertEquals("رقم هاتف خاطئ", ShadowToast.getTextOfLatestToast());
        assertEquals("none", sms("852000003"));
    }

    @Test
    public void aWrongCodeShowsTheToastAndTheResendLinkSendsANewCode() {
        pref("passenger_phone", "952000004");
        pref("verificationCode", "1234");
        pref("type", "1");
        VerificationCode verification = start(VerificationCode.class);
        code(verification, "4321");
        assertEquals("رمز التفعيل خطأ", ShadowToast.getTextOfLatestToast());
        assertNull(startedBy(verification));

        View resend = verification.findViewById(R.id.sendSMS);
        assertEquals(View.GONE, resend.getVisibility());
        verification.minutes = 0;
        verification.second = 2;
        waitFor("the end of the countdown", () -> resend.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verification.findViewById(R.id.time).getVisibility());
        resend.performClick();
        waitFor("a new countdown", () -> resend.getVisibility() == View.GONE);
        assertEquals(pref("verificationCode"), sms("952000004"));
        code(verification, pref("verificationCode"));
        next(verification, Register.class);
    }

    @Test
    public void serverDownShowsTheRetryPanelWhoseRetryRepeatsTheLastCall() {
        ApiCall.sms = "http://127.0.0.1:9/BulkSMS/webacc.aspx";
        SignUp signUp = signUp("952000005");
        View panel = signUp.findViewById(R.id.message_conn);
        waitFor("the sign-up retry panel", () -> panel.getVisibility() == View.VISIBLE);
        ApiCall.sms = SMS;
        signUp.findViewById(R.id.re_try).performClick();
        VerificationCode verification = next(signUp, VerificationCode.class);
        assertEquals(pref("verificationCode"), sms("952000005"));

        ApiCall.ipAddress = "http://127.0.0.1:9/service/Passenger?action=";
        code(verification, pref("verificationCode"));
        View panel2 = verification.findViewById(R.id.message_conn);
        waitFor("the code retry panel", () -> panel2.getVisibility() == View.VISIBLE);
        verification.findViewById(R.id.no_re_try).performClick();
        assertEquals(View.GONE, panel2.getVisibility());
        code(verification, pref("verificationCode"));
        waitFor("the code retry panel again", () -> panel2.getVisibility() == View.VISIBLE);
        ApiCall.ipAddress = API;
        verification.findViewById(R.id.re_try).performClick();
        Register register = next(verification, Register.class);

        ApiCall.ipAddress = "http://127.0.0.1:9/service/Passenger?action=";
        ((EditText) register.findViewById(R.id.name)).setText("Sara");
        register.findViewById(R.id.signUp).performClick();
        View panel3 = register.findViewById(R.id.message_conn);
        waitFor("the name retry panel", () -> panel3.getVisibility() == View.VISIBLE);
        ApiCall.ipAddress = API;
        register.findViewById(R.id.re_try).performClick();
        next(register, MainActivity.class);
    }
}
