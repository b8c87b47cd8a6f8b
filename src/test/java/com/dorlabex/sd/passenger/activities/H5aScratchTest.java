package com.dorlabex.sd.passenger.activities;

import com.dorlabex.sd.passenger.AppTest;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

public class H5aScratchTest extends AppTest {
    void run(String phone) throws Exception {
        MainActivityTest.grant();
        MainActivity home = MainActivityTest.home(phone, "X", false);
        GoogleMap map = MainActivityTest.map(home);
        long t0 = System.currentTimeMillis();
        for (String ev : new String[]{Socket.EVENT_DISCONNECT, Socket.EVENT_CONNECT, Socket.EVENT_ERROR, Socket.EVENT_CONNECT_ERROR, Socket.EVENT_RECONNECT_ATTEMPT, Socket.EVENT_RECONNECT_ERROR})
            Begin.mSocket.on(ev, x -> { System.out.println("H5A " + (System.currentTimeMillis()-t0)/1000 + "s " + ev + " " + (x.length>0?x[0]:"")); if (x.length > 0 && x[0] instanceof Throwable) ((Throwable) x[0]).printStackTrace(System.out); });
        System.out.println("H5A " + phone + " connected " + Begin.mSocket.connected());
        for (int i = 0; i < 40 && map.getMarkers().isEmpty(); i++) { sleep(250); later(10); }
        System.out.println("H5A " + phone + " markers " + map.getMarkers().size() + " connected " + Begin.mSocket.connected());
    }
    @Test public void a() throws Exception { run("920000901"); }
    @Test public void b() throws Exception { run("920000902"); }
    @Test public void c() throws Exception { run("920000903"); }
}
