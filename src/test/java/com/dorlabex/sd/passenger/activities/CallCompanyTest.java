/*
 * Tests the call-company screen reached from MainActivity. It shows the call-centre number stored
 * at sign-up, and its buttons dial that number, open the Facebook and WhatsApp links from ApiCall,
 * or return to MainActivity. The helpers come from ListOrderTest (signUp, next) and
 * OrderDetialsTest (dialer). Each button check starts a new CallCompany, so the intent read
 * afterwards is the one that button started.
 */
package com.dorlabex.sd.passenger.activities;

import static com.dorlabex.sd.passenger.activities.ListOrderTest.next;
import static com.dorlabex.sd.passenger.activities.ListOrderTest.signUp;
import static com.dorlabex.sd.passenger.activities.OrderDetialsTest.dialer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallCompanyTest extends AppTest {

    @Test
    public void showsTheCallCentreAndCallDialsIt() throws Exception {
        signUp("941000021");
        dialer();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.Call).performClick();
        CallCompany call = Robolectric.buildActivity(CallCompany.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The label string and the number sit in one text view, joined by two spaces.
        assertTrue(texts(call.getWindow().getDecorView()).contains(call.getString(R.string.AllName23) + "  0912345000"));
        // callData is tapped before Call, and Call then starts an intent whose data is
        // "tel:0912345000".
        call.findViewById(R.id.callData).performClick();
        call.findViewById(R.id.Call).performClick();
        assertEquals("tel:0912345000", shadowOf(call).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookAndWhatsAppOpenTheirLinksCancelAndBackReturnToMainActivity() {
        CallCompany call = start(CallCompany.class);
        call.findViewById(R.id.faceBook).performClick();
        assertEquals(ApiCall.urlFaceBook, shadowOf(call).getNextStartedActivity().getDataString());
        call = start(CallCompany.class);
        call.findViewById(R.id.whatsApp).performClick();
        assertEquals(ApiCall.urlWhatsApp, shadowOf(call).getNextStartedActivity().getDataString());
        call = start(CallCompany.class);
        call.findViewById(R.id.Cancel).performClick();
        assertEquals(MainActivity.class.getName(), next(call));
        call = start(CallCompany.class);
        // Back acts like Cancel and starts MainActivity.
        call.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(call));
    }
}
