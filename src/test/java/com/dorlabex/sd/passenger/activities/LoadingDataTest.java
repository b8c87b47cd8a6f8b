package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dorlabex.sd.passenger.AppTest;

import org.json.JSONObject;
import org.junit.Test;

public class LoadingDataTest extends AppTest {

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
}
