/*
 * Checks the timer that cancels an order nobody has taken. With the counter prefs set near one and
 * a half minutes, an untaken order gets status 9 when the counter reads 1:30. An order a driver
 * accepted keeps status 0 past that point.
 */
package com.dorlabex.sd.passenger.assisstent;

import static com.dorlabex.sd.passenger.activities.OrderDataTest.serverStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.activities.OrderDataTest;

import org.junit.Test;

public class ServiceTimeCancelTest extends AppTest {

    @Test
    public void orderWithoutADriverIsCancelledAfterOneAndAHalfMinutesButATakenOneIsNot() throws Exception {
        OrderDataTest.signedIn("934000001");
        OrderDataTest.ordered();
        String lone = pref("OrderID");
        OrderDataTest.services();
        // CounterTime7 holds minutes and CounterTime8 seconds, as the 1:30 check shows; starting
        // at 1:27 leaves three seconds to run.
        pref("CounterTime7", "1");
        pref("CounterTime8", "27");
        waitFor("the order to be cancelled", () -> serverStatus(lone) == 9);
        assertEquals("1:30", pref("CounterTime7") + ":" + pref("CounterTime8"));

        OrderDataTest.accepted(OrderDataTest.ordered(), "");
        String taken = pref("OrderID");
        pref("CounterTime7", "1");
        pref("CounterTime8", "28");
        // The taken order starts at 1:28. After more than three seconds the seconds pref is not
        // left at 30, and the order is still status 0.
        long since = System.currentTimeMillis();
        waitFor("three seconds", () -> System.currentTimeMillis() - since > 3000);
        assertNotEquals("30", pref("CounterTime8"));
        assertEquals(0, serverStatus(taken));
        server("/driver?order=" + taken + "&do=nodriver"); // frees the driver for later tests
    }
}
