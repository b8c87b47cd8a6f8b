/*
 * Tests the home map screen. home() signs a passenger up on the test server with a name and a
 * picture, and sets GPS on or off. It then steps Begin, SignUp and MainActivity through the
 * intents each one started. Tests cover the permission request, the default camera point,
 * following GPS fixes and reopening at the last fix. They also cover the GPS-off prompt locking
 * Confirm, the no-service area, driver markers from the socket's available-captin replies, drawer
 * items and double back to exit. A last test checks that destroying the screen stops its socket
 * listener, location updates and timer thread.
 */
package com.dorlabex.sd.passenger.activities;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivityTest extends AppTest {
    /** A one-pixel blue PNG, the passenger's picture. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC";

    /** A passenger signed up on the server (named, with a picture) opens the app: Begin, SignUp, then home. */
    static MainActivity home(String phone, String name, boolean gps) throws Exception {
        // The returned passengerId is reused for the profile update and for the picture upload.
        String id = new JSONObject(server("/service/Passenger?action=signUpPassenger&SerialNumber=5e1f0c2a9b7d4e31&Phone=" + phone)).getString("passengerId");
        server("/service/Passenger?action=UpDateCustomers.php&Email=NULL&CustomerID=" + id + "&CustomerName=" + name);
        // URL-encoded because base64 text can contain +, / and =, which have meaning in a query
        // string.
        server("/service/Passenger?action=UploadProFile.php&Type=1&CustomerID=" + id + "&ImageProFile=" + URLEncoder.encode(PNG, "UTF-8"));
        pref("Flag", "true");
        pref("CustomerID", id);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Begin begin = start(Begin.class);
        // Begin answers asynchronously, so its started activity is waited for; SignUp and
        // MainActivity are then built from the intents started before them.
        waitFor("Begin's reply", () -> startedBy(begin) != null);
        SignUp signUp = Robolectric.buildActivity(SignUp.class, shadowOf(begin).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
    }

    static void grant() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static LocationManager locationManager() {
        return context().getSystemService(LocationManager.class);
    }

    static GoogleMap map(FragmentActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits for the async callback to deliver the map, then allows 100 ms more before
        // returning it.
        waitFor("the map", () -> map[0] != null);
        later(100);
        return map[0];
    }

    static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Setting both the wall-clock time and the elapsed-realtime time makes the Location
        // complete in the Android sense.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
        later(100);
    }

    static boolean shown(MainActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void mapOpensAtDefaultPointOnceAllowedFollowsFixesAndReopensAtLastFix() throws Exception {
        MainActivity home = home("920000101", "Amna", true);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        grant();
        // The permission is granted first and the result is then delivered to the screen by hand.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        GoogleMap map = map(home);
        // With permission granted but no fix yet, the camera starts at this fixed default point.
        assertEquals(new LatLng(15.605682097270124, 32.52802915871143), map.getCameraPosition().target);
        fix(15.5901, 32.5402);
        assertEquals(new LatLng(15.5901, 32.5402), map.getCameraPosition().target);
        later(5000);
        fix(15.5911, 32.5412);
        assertEquals(new LatLng(15.5911, 32.5412), map.getCameraPosition().target);
        assertEquals("Unnamed Road", ((TextView) home.findViewById(R.id.LocalName)).getText().toString());
        assertTrue(shown(home, R.id.ConfirmLocation));
        // Dragging away from the fix changes the title and stores the new centre, with 15.60 saved
        // as "15.6".
        map.dragCamera(new LatLng(15.60, 32.55));
        later(100);
        assertEquals(home.getString(R.string.BeginLocationTitle2), ((TextView) home.findViewById(R.id.TitleLocations)).getText().toString());
        assertEquals("15.6", pref("LatitudeBegin"));

        // A fresh MainActivity must open at the last fix, not at the default point.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class)).setup().get();
        assertEquals(new LatLng(15.5911, 32.5412), map(again).getCameraPosition().target);
    }

    @Test
    public void gpsOffPromptLocksConfirmUntilCancelAndTheAreaDecidesTheService() throws Exception {
        grant();
        MainActivity home = home("920000102", "Huda", false);
        GoogleMap map = map(home);
        assertTrue(shown(home, R.id.ShowMessageGPS));
        home.findViewById(R.id.ConfirmLocation).performClick();
        assertNull(startedBy(home));
        home.findViewById(R.id.Cancel).performClick();
        assertFalse(shown(home, R.id.ShowMessageGPS));
        // The asserts treat 14.9, 32.5 as outside the service area and 15.59, 32.53 as inside it.
        map.dragCamera(new LatLng(14.9, 32.5));
        later(100);
        assertTrue(shown(home, R.id.noService));
        assertFalse(shown(home, R.id.ConfirmLocation));
        map.dragCamera(new LatLng(15.59, 32.53));
        later(100);
        assertFalse(shown(home, R.id.noService));
        assertTrue(shown(home, R.id.ConfirmLocation));
        home.findViewById(R.id.ConfirmLocation).performClick();
        assertEquals(ShowTaxi.class.getName(), startedBy(home));
        assertTrue(home.isFinishing());
        assertEquals("15.59", pref("LatitudeBegin"));
        // A missing destination is stored as the string "NULL".
        assertEquals("NULL", pref("LocationNameEnd"));
    }

    @Test
    public void goOpensLocationSettingsAndUnlocksConfirm() throws Exception {
        grant();
        MainActivity home = home("920000103", "Sara", false);
        map(home);
        home.findViewById(R.id.Go).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.ConfirmLocation).performClick();
        assertEquals(ShowTaxi.class.getName(), startedBy(home));
    }

    /** Whether the markers are the drivers of the last "available-captin" reply ("NULL": none), one each. */
    static boolean drawn(GoogleMap map, List<String> replies) {
        // With no reply yet the result is false, so the wait keeps polling.
        if (replies.isEmpty()) return false;
        Set<LatLng> markers = new HashSet<>(), drivers = new HashSet<>();
        for (Marker m : map.getMarkers()) markers.add(m.getPosition());
        try {
            String last = replies.get(replies.size() - 1);
            JSONArray list = new JSONArray(last.equals("NULL") ? "[]" : last);
            // Expected driver positions come from the last reply only; "NULL" is parsed as an
            // empty array.
            for (int i = 0; i < list.length(); i++) drivers.add(new LatLng(list.getJSONObject(i).getDouble("Latitude"), list.getJSONObject(i).getDouble("Longitude")));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        // The set size equals the marker count only when no two markers share a point, so each
        // driver must have exactly one marker.
        return markers.size() == map.getMarkers().size() && markers.equals(drivers);
    }

    @Test
    public void theDriversNearThePickUpPointAreDrawnAndFollowIt() throws Exception {
        grant();
        MainActivity home = home("920000104", "Nada", false);
        GoogleMap map = map(home);
        List<String> replies = new CopyOnWriteArrayList<>();
        // The test's own listener records the same replies the screen gets.
        Begin.mSocket.on("available-captin", a -> replies.add((String) a[0]));
        waitFor("the drivers near the point", () -> drawn(map, replies));
        map.dragCamera(new LatLng(15.95, 32.95));
        // At the far point all markers must be gone and the last reply must be "NULL".
        waitFor("no drivers near the new point", () -> map.getMarkers().isEmpty() && replies.get(replies.size() - 1).equals("NULL"));
    }

    @Test
    public void drawerShowsThePassengerAndOpensTheirScreens() throws Exception {
        grant();
        MainActivity home = home("920000105", "Mona", true);
        map(home);
        home.findViewById(R.id.menu).performClick();
        assertEquals("Mona", ((TextView) home.findViewById(R.id.CustName)).getText().toString());
        assertEquals("+249920000105", ((TextView) home.findViewById(R.id.CustPhone)).getText().toString());
        assertTrue(pref("ImageProFile").startsWith(SERVER + "/images/"));
        // The picture shows once Glide has loaded it; until then a progress view stands in its place.
        waitFor("the picture", () -> shown(home, R.id.profile) && !shown(home, R.id.progressBar));
        // Drawer items and expected screens pair by index, and each click's intent is consumed
        // before the next one.
        int[] items = {R.id.ListOrder, R.id.ProFile, R.id.promo, R.id.Call};
        Class<?>[] screens = {ListOrder.class, UpDateCustomer.class, Promo.class, CallCompany.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The Class pref is expected to hold "MainActivity" after the drawer clicks.
        assertEquals("MainActivity", pref("Class"));
    }

    @Test
    public void backTwiceCloses() throws Exception {
        grant();
        MainActivity home = home("920000106", "Rasha", true);
        // The first back shows the exit toast and keeps the screen open; the second back finishes
        // it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.MainActivityexit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    static long timerThreads() {
        // java.util.Timer's worker thread class is not public, so it is matched by name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("java.util.TimerThread")).count();
    }

    @Test
    public void aDestroyedMapStopsItsSendsSocketListenerAndLocationUpdates() throws Exception {
        grant();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pref("CustomerID", new JSONObject(server("/service/Passenger?action=signUpPassenger&SerialNumber=5e1f0c2a9b7d4e31&Phone=920000107")).getString("passengerId"));
        // Counted before the screen starts, so the final wait can require the screen's timer
        // thread to have ended.
        long before = timerThreads();
        MainActivity home = start(MainActivity.class);
        map(home);
        fix(15.5901, 32.5402);
        waitFor("the first fix", () -> pref("myLocationLatitude").equals("15.5901"));
        getInstrumentation().callActivityOnDestroy(home);
        assertFalse(Begin.mSocket.hasListeners("available-captin"));
        // After the destroy, a later fix must leave myLocationLatitude unchanged.
        later(5000);
        fix(15.5911, 32.5412);
        assertEquals("15.5901", pref("myLocationLatitude"));
        waitFor("the end of the sends' timer", () -> timerThreads() == before);
    }

    @Test
    public void aDeniedPermissionIsAskedForAgain() {
        // No grant is given, so the permission stays denied while the rationale flag is on.
        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity home = start(MainActivity.class);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
