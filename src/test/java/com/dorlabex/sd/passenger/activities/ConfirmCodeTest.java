package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfirmCodeTest extends AppTest {

    @Test
    public void gatewayCodeSignsUpAndLoadsProfile() throws Exception {
        SignUp signUp = start(SignUp.class);
        ((EditText) signUp.findViewById(R.id.Phone)).setText("913456789");
        signUp.findViewById(R.id.Registry).performClick();
        waitFor("ConfirmCode", () -> startedBy(signUp) != null);
        ConfirmCode confirm = Robolectric.buildActivity(ConfirmCode.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
        String code = server("/sms/last?phone=913456789").split(" ")[0];
        EditText field = confirm.findViewById(R.id.ConfirmCode1);

        field.setText(code.equals("999") ? "998" : "999");
        long end = System.currentTimeMillis() + 3500;
        waitFor("two code checks", () -> System.currentTimeMillis() > end);
        assertNull(startedBy(confirm));
        assertEquals(View.VISIBLE, field.getVisibility());

        field.setText(code);
        waitFor("LoadingData", () -> startedBy(confirm) != null);
        assertEquals(LoadingData.class.getName(), startedBy(confirm));
        JSONObject passenger = new JSONObject(server("/service/Passenger?action=signUpPassenger&Phone=913456789"));
        assertEquals(passenger.getString("passengerId"), pref("CustomerID"));
        assertEquals(passenger.getString("tocken"), pref("tocken"));
    }
}
