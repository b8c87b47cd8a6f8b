package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.SignUpPassenger.SignUp;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

public class DropLocationTest extends AppTest {

    /** Android filters on a worker thread; Robolectric's own shadow filters at once on the caller's (main) thread. */
    @Implements(Filter.class)
    public static class WorkerFilter {
        @RealObject Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            Shadow.directlyOn(real, Filter.class, "filter", ClassParameter.from(CharSequence.class, constraint),
                    ClassParameter.from(Filter.FilterListener.class, listener));
        }
    }

    private static GoogleMap map(FragmentActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** The drop-off screen after the sign-up seeded the trip points. */
    private static DropLocation dropLocation(String phone) {
        SignUp signUp = start(SignUp.class);
        ((EditText) signUp.findViewById(R.id.phone)).setText(phone);
        signUp.findViewById(R.id.signUp).performClick();
        waitFor("the code screen", () -> startedBy(signUp) != null);
        shadowOf(signUp).getNextStartedActivity();
        return start(DropLocation.class);
    }

    @Test
    public void theMovedPointIsConfirmedWithItsDistanceAndTimeOnTheMap() {
        DropLocation drop = dropLocation("954000001");
        GoogleMap map = map(drop);
        waitFor("the confirm button", () -> drop.findViewById(R.id.confirm).getVisibility() == View.VISIBLE);
        assertEquals(new LatLng(15.577565771994717, 32.546719126403325), map.getCameraPosition().target);
        map.dragCamera(new LatLng(15.6091, 32.5362));
        waitFor("the moved point", () -> pref("drop_latitude").equals("15.6091"));
        assertEquals("32.5362", pref("drop_longitude"));
        waitFor("the confirm button", () -> drop.findViewById(R.id.confirm).getVisibility() == View.VISIBLE);
        drop.findViewById(R.id.confirm).performClick();
        waitFor("the trip map", () -> startedBy(drop) != null);
        Intent next = shadowOf(drop).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3.6", pref("distance"));
        assertEquals("8", pref("time_trip"));

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
        GoogleMap tripMap = map(maps);
        waitFor("two markers", () -> tripMap.getMarkers().size() == 2);
        assertEquals(new LatLng(15.577565771994717, 32.546719126403325), tripMap.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(15.6091, 32.5362), tripMap.getMarkers().get(1).getPosition());
        List<String> shown = texts(maps.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(pref("drop_location_name")));
        assertTrue(shown.toString(), shown.contains("Distance: 3.6 km") && shown.contains("Trip time: 8 min"));
    }

    @Test
    @Config(shadows = WorkerFilter.class)
    public void aSearchListsPlacesAndAPickMovesThereAndJoinsTheHistory() {
        DropLocation drop = dropLocation("954000002");
        GoogleMap map = map(drop);
        drop.findViewById(R.id.search).performClick();
        EditText name = drop.findViewById(R.id.placesName);
        RecyclerView results = drop.findViewById(R.id.mRecyclerView);
        name.setText("Khartoum");
        waitFor("the places", () -> results.getAdapter().getItemCount() == 5 && results.getChildCount() > 2);
        results.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor("the chosen place", () -> pref("size_searsh").equals("1"));
        assertEquals(new LatLng(15.6110, 32.5228), map.getCameraPosition().target);
        assertEquals(View.GONE, drop.findViewById(R.id.searshPlaces).getVisibility());
        assertEquals("Corinthia Hotel Khartoum", pref("location_title0"));

        DropLocation again = start(DropLocation.class);
        GoogleMap map2 = map(again);
        again.findViewById(R.id.search).performClick();
        RecyclerView history = again.findViewById(R.id.recycler);
        waitFor("the history", () -> history.getChildCount() == 1);
        map2.dragCamera(new LatLng(15.59, 32.55));
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(new LatLng(15.6110, 32.5228), map2.getCameraPosition().target);
        assertEquals(View.GONE, again.findViewById(R.id.searshPlaces).getVisibility());
        waitFor("the history point", () -> pref("drop_latitude").equals("15.611"));
    }

    @Test
    public void zoomButtonsStopAtTheirLimits() {
        DropLocation drop = dropLocation("954000003");
        GoogleMap map = map(drop);
        for (int i = 0; i < 6; i++) drop.findViewById(R.id.zoomIn).performClick();
        assertEquals(20.5f, map.getCameraPosition().zoom, 0);
        for (int i = 0; i < 12; i++) drop.findViewById(R.id.zoomOut).performClick();
        assertEquals(10.5f, map.getCameraPosition().zoom, 0);
    }
}
