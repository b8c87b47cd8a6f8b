/*
 * Checks that TestSocketIO's disconnect button leaves mSocket null before any connect, that
 * connect creates mSocket and reaches the server, and that a later disconnect closes it.
 */
package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.assertNull;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;

public class TestSocketIOTest extends AppTest {

    @Test
    public void connectAndDisconnect() {
        TestSocketIO screen = start(TestSocketIO.class);
        screen.findViewById(R.id.disconnected).performClick();
        assertNull(screen.mSocket);
        screen.findViewById(R.id.connected).performClick();
        waitFor("the server's answer", () -> screen.mSocket.connected());
        screen.findViewById(R.id.disconnected).performClick();
        waitFor("the socket closed", () -> !screen.mSocket.connected());
    }
}
