/*
 * Runs the UpDateIPAddress service and records what it posts by wrapping its HTTP client, then
 * points the address lookup at a small local server that counts requests. The service posts once
 * at start, then keeps asking but posts only when the answer changes. It stops asking once its
 * task is removed. The @After step restores the lookup address and stops that server.
 */
package com.dorlabex.sd.passenger.assisstent;

import static org.junit.Assert.assertEquals;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Buffer;

public class UpDateIPAddressTest extends AppTest {
    /**
     * Read when the test object is built, before the test changes ApiCall.ipInfo.
     */
    final String ipInfo = ApiCall.ipInfo;
    HttpServer lookup;

    @After
    public void restore() {
        ApiCall.ipInfo = ipInfo;
        if (lookup != null) lookup.stop(0);
    }

    @Test
    public void postsTheAddressOnceAgainOnlyOnChangeAndStopsWithTheTask() throws Exception {
        String id = new JSONObject(server("/service/Passenger?action=signUpPassenger&Phone=941000031")).getString("passengerId");
        pref("CustomerID", id);
        pref("Flag", "true");
        pref("StopUpDateIP", "false");
        // An IPAddress of 0 differs from any real address, so the first lookup counts as a change
        // and is posted.
        pref("IPAddress", "0");
        ServiceController<UpDateIPAddress> started = Robolectric.buildService(UpDateIPAddress.class).create();
        UpDateIPAddress service = started.get();
        List<String> posts = new CopyOnWriteArrayList<>(); // what the service posts, with the server's reply
        // The client is swapped before startCommand so that the first post already passes through
        // the interceptor. The body is copied into a buffer, and the reply is read with peekBody,
        // which leaves it for the service.
        service.eagerClient = service.eagerClient.newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            okhttp3.Response r = chain.proceed(chain.request());
            posts.add(chain.request().url().queryParameter("action") + " " + body.readUtf8() + " -> " + r.peekBody(99).string());
            return r;
        }).build();
        started.startCommand(0, 1);
        String post = "UpDateIPAddress.php CustomerID=" + id + "&IPAddress=";
        waitFor("the first post", () -> posts.size() == 1);
        assertEquals(post + "127.0.0.1 -> 1", posts.get(0));

        // From here the address comes from a lookup that counts how often it is asked.
        String[] address = {"127.0.0.1"};
        AtomicInteger asked = new AtomicInteger();
        // Port 0 picks a free port, which is read back for the lookup address; the one-element
        // array lets the handler see later changes to the answer.
        lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lookup.createContext("/", x -> {
            asked.incrementAndGet();
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(address[0].getBytes());
            x.close();
        });
        lookup.start();
        ApiCall.ipInfo = "http://127.0.0.1:" + lookup.getAddress().getPort() + "/";
        // Two lookups that give the same answer must bring no second post.
        waitFor("two unchanged lookups", () -> asked.get() >= 2);
        assertEquals(1, posts.size());
        address[0] = "10.20.30.40";
        waitFor("the post of the new address", () -> posts.size() == 2);
        assertEquals(post + "10.20.30.40 -> 1", posts.get(1));

        // After onTaskRemoved, the lookup count must stay put and no third post may come, even
        // with a new address waiting.
        service.onTaskRemoved(null);
        int before = asked.get();
        address[0] = "10.20.30.41";
        sleep(4000); // more than one tick: nothing may come, which no condition can wait for
        assertEquals(before, asked.get());
        assertEquals(2, posts.size());
    }
}
