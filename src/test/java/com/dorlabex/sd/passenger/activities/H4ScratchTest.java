package com.dorlabex.sd.passenger.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class H4ScratchTest extends AppTest {
    @SuppressWarnings("unchecked")
    static Activity next(Activity from, String what) throws Exception {
        waitFor(what, () -> startedBy(from) != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        System.out.println("H4 screen " + a.getClass().getSimpleName() + " " + texts(a.findViewById(android.R.id.content)));
        return a;
    }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    @Test
    public void walk() throws Exception {
        Activity begin = start(Begin.class);
        Activity signUp = next(begin, "signup");
        type(signUp, R.id.Phone, "81234567");
        signUp.findViewById(R.id.Registry).performClick();
        System.out.println("H4 toast " + ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.Phone, "917000001");
        signUp.findViewById(R.id.Registry).performClick();
        Activity confirm = next(signUp, "confirm");
        type(confirm, R.id.ConfirmCode1, server("/sms/last?phone=917000001").split(" ")[0]);
        Activity loading = next(confirm, "loading");
        Activity profile = next(loading, "profile");
        type(profile, R.id.CustName, "Ali");
        profile.findViewById(R.id.UpDate).performClick();
        Activity main = next(profile, "main");
        System.out.println("H4 Flag " + pref("Flag") + " name " + pref("CustomerName"));
        // restart
        Activity begin2 = start(Begin.class);
        Activity signUp2 = next(begin2, "signup2");
        System.out.println("H4 after restart " + startedBy(signUp2));
        shadowOf(signUp2).clearNextStartedActivities();
        // profile from drawer, exit, second passenger
        Activity p2 = start(UpDateCustomer.class);
        p2.findViewById(R.id.Exit).performClick();
        p2.findViewById(R.id.Exits).performClick();
        Activity signUp3 = next(p2, "signup3");
        type(signUp3, R.id.Phone, "917000002");
        signUp3.findViewById(R.id.Registry).performClick();
        Activity confirm3 = next(signUp3, "confirm3");
        type(confirm3, R.id.ConfirmCode1, server("/sms/last?phone=917000002").split(" ")[0]);
        Activity loading3 = next(confirm3, "loading3");
        Activity profile3 = next(loading3, "profile3");
        System.out.println("H4 ids " + pref("CustomerID"));
        // third: start from Begin after exit with Flag false -> phone of serial
        pref("Flag", "false");
        Activity begin4 = start(Begin.class);
        Activity signUp4 = next(begin4, "signup4");
        System.out.println("H4 phone4 " + ((EditText) signUp4.findViewById(R.id.Phone)).getText());
        signUp4.findViewById(R.id.Registry).performClick();
        waitFor("any", () -> startedBy(signUp4) != null);
        System.out.println("H4 from signup4 " + startedBy(signUp4) + " save=" + pref("save"));
    }
}
