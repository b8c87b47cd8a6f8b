/*
 * Exercises the drop-off picker. dropLocation signs a phone up through SignUp, discards the code
 * screen it opened and starts DropLocation directly, while map obtains the GoogleMap
 * asynchronously from the map fragment. The tests drag the camera, search places, reuse history,
 * take the directions request through a refusal, an HTTP failure and a long route, and check the
 * zoom limits. ApiCall.directions is static and several tests repoint it, so the after-hook
 * restores it together with the SplashTest server settings.
 */
package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.SignUpPassenger.SignUp;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class DropLocationTest extends AppTest {
    /**
     * Read at class load, before any test repoints it, so serverBack has the original directions
     * endpoint to restore.
     */
    private static final String DIRECTIONS = ApiCall.directions;
    /**
     * PICK is the camera target right after sign-up. HOTEL is where the chosen search result and
     * the history row must move the map.
     */
    private static final LatLng PICK = new LatLng(15.577565771994717, 32.546719126403325), HOTEL = new LatLng(15.6110, 32.5228);

    @After
    public void serverBack() {
        ApiCall.directions = DIRECTIONS;
        new SplashTest().serverBack();
    }

    private static GoogleMap map(FragmentActivity screen) {
        // A one-element array lets the getMapAsync lambda hand the map out, and waitFor polls
        // until it has arrived.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** The drop-off screen after the sign-up seeded the trip. */
    private static DropLocation dropLocation(String phone) {
        SignUp signUp = start(SignUp.class);
        ((EditText) signUp.findViewById(R.id.phone)).setText(phone);
        signUp.findViewById(R.id.signUp).performClick();
        waitFor("the code screen", () -> startedBy(signUp) != null);
        // Pops the code-screen intent, because the test skips that screen and opens DropLocation
        // with what the sign-up stored.
        shadowOf(signUp).getNextStartedActivity();
        return start(DropLocation.class);
    }

    @Test
    public void movedPointIsConfirmedOnTheTripMap() {
        DropLocation drop = dropLocation("954000001");
        GoogleMap map = map(drop);
        View confirm = drop.findViewById(R.id.confirm);
        waitFor("the confirm button", () -> confirm.getVisibility() == View.VISIBLE);
        assertEquals(PICK, map.getCameraPosition().target);
        map.dragCamera(new LatLng(15.6091, 32.5362));
        // The dragged point is written to preferences, and seeing "15.6091" shows that the stored
        // drop point followed the drag.
        waitFor("the moved point", () -> pref("drop_latitude").equals("15.6091"));
        // Waited for again after the drag, so the click acts on the moved point.
        waitFor("the confirm button", () -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        MapsActivity maps = SplashTest.next(drop, MapsActivity.class);
        // Distance and time come from the directions reply to confirm and are stored as strings:
        // "3.6" km and "8" minutes here.
        assertEquals("3.6", pref("distance"));
        assertEquals("8", pref("time_trip"));
        GoogleMap tripMap = map(maps);
        waitFor("two markers", () -> tripMap.getMarkers().size() == 2);
        assertEquals(PICK, tripMap.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(15.6091, 32.5362), tripMap.getMarkers().get(1).getPosition());
        // The trip screen shows only the drop name and the formatted distance and trip time.
        assertEquals(Arrays.asList(pref("drop_location_name"), "Distance: 3.6 km", "Trip time: 8 min"), texts(maps.getWindow().getDecorView()));
    }

    @Test
    public void searchPickAndHistoryMoveTheMap() {
        DropLocation drop = dropLocation("954000002");
        GoogleMap map = map(drop);
        drop.findViewById(R.id.search).performClick();
        RecyclerView results = drop.findViewById(R.id.mRecyclerView);
        ((EditText) drop.findViewById(R.id.placesName)).setText("Khartoum");
        // Waits for five results and at least three laid-out rows, so row 2 has a view holder to
        // click.
        waitFor("the places", () -> results.getAdapter().getItemCount() == 5 && results.getChildCount() > 2);
        ((EditText) drop.findViewById(R.id.placesName)).setText("Khartoum Zoo"); // no such place: the rows stay
        // The pause gives the second query time to answer before checking that the list is
        // unchanged.
        sleep(500);
        waitFor("the places", () -> results.getAdapter().getItemCount() == 5 && results.getChildCount() > 2);
        results.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Choosing a place saves it to the search history: size_searsh counts the saved entries
        // and location_title0 holds the first title.
        waitFor("the chosen place", () -> pref("size_searsh").equals("1"));
        assertEquals(HOTEL, map.getCameraPosition().target);
        assertEquals("Corinthia Hotel Khartoum", pref("location_title0"));

        DropLocation again = start(DropLocation.class);
        GoogleMap map2 = map(again);
        again.findViewById(R.id.search).performClick();
        RecyclerView history = again.findViewById(R.id.recycler);
        waitFor("the history", () -> history.getChildCount() == 1);
        // Moving away first shows that the history tap, not the starting camera, puts the map on
        // HOTEL. drop_latitude then reads "15.611", the stored 15.6110 without its trailing zero.
        map2.dragCamera(PICK);
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(HOTEL, map2.getCameraPosition().target);
        waitFor("the history point", () -> pref("drop_latitude").equals("15.611"));
    }

    @Test
    public void refusedFailedAndLongRoutes() throws Exception {
        DropLocation drop = dropLocation("954000004");
        View confirm = drop.findViewById(R.id.confirm);
        waitFor("the confirm button", () -> confirm.getVisibility() == View.VISIBLE);
        // A reply with ZERO_RESULTS and no routes: after confirm, the loader dialog must close.
        ApiCall.directions = SplashTest.service("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}");
        confirm.performClick();
        waitFor("the loader to stop", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Stopped so the failing server can take its place in SplashTest.http, which serverBack
        // stops at the end.
        SplashTest.http.stop(0);

        AtomicInteger asked = new AtomicInteger();
        SplashTest.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        SplashTest.http.createContext("/", ex -> {
            asked.incrementAndGet();
            // Answers 503 with no body (length -1). The counter records how often the screen
            // asked.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        SplashTest.http.start();
        ApiCall.directions = "http://127.0.0.1:" + SplashTest.http.getAddress().getPort() + "/";
        confirm.performClick();
        waitFor("the failed request", () -> asked.get() > 0);
        // Idles the main looper twenty times, 50 ms apart, about a second in all. Exactly one
        // request afterwards means a failed request was not resent within that time.
        for (int i = 0; i < 20; i++, sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked.get());
        SplashTest.http.stop(0);
        ApiCall.directions = SplashTest.service("{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"value\":61000,"
                + "\"text\":\"61.0 km\"},\"duration\":{\"value\":3900,\"text\":\"1 hour 5 mins\"}}]}]}");
        // No further click follows. After later(3000) the screen reaches MapsActivity using the
        // new reply, and the 3900 s duration gives time_trip "65" minutes.
        later(3000);
        SplashTest.next(drop, MapsActivity.class);
        assertEquals("65", pref("time_trip"));
    }

    @Test
    public void zoomButtonsStopAtTheirLimits() {
        DropLocation drop = dropLocation("954000003");
        GoogleMap map = map(drop);
        // Six taps in and twelve taps out are more than needed, so the camera must stop at 20.5
        // and at 10.5.
        for (int i = 0; i < 6; i++) drop.findViewById(R.id.zoomIn).performClick();
        assertEquals(20.5f, map.getCameraPosition().zoom, 0);
        for (int i = 0; i < 12; i++) drop.findViewById(R.id.zoomOut).performClick();
        assertEquals(10.5f, map.getCameraPosition().zoom, 0);
    }
}
