/*
 * Checks the rating screen that follows a finished trip. One test runs a trip through
 * CreateOrdersTest's helpers to a driver-set status and rates it, checking what the server stores.
 * The other points ApiCall at a local HTTP server whose reply ends in a newline.
 */
package com.dorlabex.sd.passenger.activities;

import static com.dorlabex.sd.passenger.activities.OrderDataTest.screenText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RatingBar;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.ServicesOrder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

public class RateDriverTest extends AppTest {

    @Test
    public void starsAreStoredForTheDriverAndLeadHome() throws Exception {
        CreateOrders trip = CreateOrdersTest.trip("933000001");
        JSONObject p = CreateOrdersTest.status(trip, 1, "Your driver is on the way|");
        // card holds the driver card's texts joined as screenText joins them, so it can be checked
        // on both screens.
        String card = CreateOrdersTest.card(p);
        waitFor("the driver card", () -> screenText(trip).contains(card));
        CreateOrdersTest.driver("status&status=7");
        waitFor("the rating screen", () -> RateDriver.class.getName().equals(startedBy(trip)));
        RateDriver rate = Robolectric.buildActivity(RateDriver.class, shadowOf(trip).getNextStartedActivity()).setup().get();
        // The rating screen shows the car type line inside the card, so the expected text splices
        // it in at each "|" of the card, then adds price and distance.
        assertEquals("How was your trip?|" + card.replace("|", "|Economy , 4 seats|") + "|Price|SDG 96.4|Distance|4.82 km ", screenText(rate));

        RatingBar stars = rate.findViewById(R.id.ratingBar);
        stars.setRating(4.5f);
        // A zero rating hides the Rate button; setting 4.5 again brings it back before the click.
        stars.setRating(0);
        assertEquals(View.GONE, rate.findViewById(R.id.Rate).getVisibility());
        stars.setRating(4.5f);
        rate.findViewById(R.id.Rate).performClick();
        waitFor("home", () -> MainActivity.class.getName().equals(startedBy(rate)));
        // Reads back what the server stored, to match the driver id from the trip's status reply
        // and the 4.5 stars.
        JSONObject stored = CreateOrdersTest.driver("rating");
        assertEquals(p.getInt("DriverID"), stored.getInt("driver"));
        assertEquals(4.5, stored.getDouble("rating"), 0);
        // Rating also stops ServicesOrder and resets Page to "0".
        assertEquals(ServicesOrder.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals("0", pref("Page"));
    }

    @Test
    public void aReplyEndingInANewlineStillLeadsHome() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // A content length of 2 matches the two bytes of "1\n".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("1\n".getBytes());
            ex.close();
        });
        http.start();
        String api = ApiCall.ipAddress;
        // Requests built from ApiCall.ipAddress now reach the local server, which answers every
        // path; the old address is restored in finally so later tests reach the usual server.
        ApiCall.ipAddress = "http://127.0.0.1:" + http.getAddress().getPort() + "/?action=";
        try {
            RateDriver rate = start(RateDriver.class);
            ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
            rate.findViewById(R.id.Rate).performClick();
            waitFor("home", () -> MainActivity.class.getName().equals(startedBy(rate)));
        } finally {
            ApiCall.ipAddress = api;
            http.stop(0);
        }
    }
}
