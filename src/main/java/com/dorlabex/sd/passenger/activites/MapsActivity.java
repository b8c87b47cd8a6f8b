package com.dorlabex.sd.passenger.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the trip its callers stored: pick-up and drop-off markers, the drop-off name, distance
 * (km) and time (min), and the m_time:s_time count when opened by Splash. Back goes to MainActivity.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    Context mContext = this;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        ((TextView) findViewById(R.id.maps_name)).setText(loadLocale("drop_location_name"));
        ((TextView) findViewById(R.id.maps_distance)).setText(getString(R.string.maps_distance, loadLocale("distance")));
        ((TextView) findViewById(R.id.maps_time)).setText(getString(R.string.maps_time, loadLocale("time_trip")));

        // m_time and s_time are only stored by Splash, so the count is shown only when it opened this screen.
        TextView wait = (TextView) findViewById(R.id.maps_wait);
        if (loadLocale("from_class").equals("Splash")) {
            wait.setText(getString(R.string.maps_wait, loadLocale("m_time"), loadLocale("s_time")));
            wait.setVisibility(View.VISIBLE);
        } else {
            wait.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng pick = latLng("pick_latitude", "pick_longitude");
        LatLng drop = latLng("drop_latitude", "drop_longitude");
        if (pick != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(pick);
            markerOptions.icon(bitmapDescriptor(mContext, R.drawable.location2));
            mMap.addMarker(markerOptions);
        }
        if (drop != null) {
            MarkerOptions markerOptions2 = new MarkerOptions();
            markerOptions2.position(drop);
            markerOptions2.icon(bitmapDescriptor(mContext, R.drawable.location4));
            mMap.addMarker(markerOptions2);
        }
        // The camera looks at the drop-off point, or at the pick-up point when no drop-off is stored.
        LatLng center = drop != null ? drop : pick;
        if (center != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14.5f));
        }
    }

    // A point from two stored keys; null when either is missing or not a number.
    private LatLng latLng(String keyLatitude, String keyLongitude) {
        try {
            return new LatLng(Double.parseDouble(loadLocale(keyLatitude)), Double.parseDouble(loadLocale(keyLongitude)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private BitmapDescriptor bitmapDescriptor(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        saveLocale("class", "MapsActivity");
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    // each key is stored in its own preferences file named after the key
    public void saveLocale(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String loadLocale(String key) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
}
