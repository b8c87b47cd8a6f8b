/*
 * Lets the passenger choose a trip destination in one of two ways: typing a place name and tapping
 * a Places autocomplete suggestion, or panning the map so the camera centre becomes the point.
 * Typed text goes to the Filter of PlacesAutoCompleteAdapter, which queries Places on a worker
 * thread. A tapped suggestion is fetched, its name and coordinates are stored, and OrderData
 * opens. A map pick stores the centre with a placeholder name, then myTime polls every 3 seconds:
 * while FlagDistance is true it requests a Directions route, and the Volley success listener saves
 * distance and cost and clears the flag. State shared with other screens goes through saveLocale
 * and loadLocale, one SharedPreferences file per key, where the string "NULL" means no
 * destination.
 */
package com.dorlabex.sd.passenger.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Info;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.GsonRequest;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.callApi.RetrofitInstance;
import com.dorlabex.sd.passenger.callApi.SooqNetApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Acts as its own map-ready and Google API connection callback, so those callbacks arrive on this
 * activity instance.
 */
public class EndLocation extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Static, so its value lasts across instances of this screen; true means a route cost is still
     * wanted. It is mirrored in the FlagDistance preference.
     */
    public static boolean FlagDistance = true;
    private GoogleMap mMap;
    /**
     * Set true when polling starts and false by the tick that shows the name; every running myTime
     * task reads it, so one false value stops each task on its next run.
     */
    boolean runer;
    /**
     * Name shown once the cost is ready: the placeholder for a map pick, the place name for a
     * tapped suggestion.
     */
    String LocationName = null;
    boolean pickOnMap = false;
    boolean StopLocationName = true;
    ImageView SetMyLocation, marker;
    Button ShowMap, ConfirmLocation, CancelLocation, cancel, Searsh;
    LinearLayout ShowMap2, linear;
    TextView SetLocationonmap;
    EditText LocalName;
    Activity mActivity;
    ProgressBar progressBar;
    /**
     * Turned false by the first successful place fetch, so later fetch results do nothing.
     */
    boolean intentSearch = true;

    Context mContext;
    private RecyclerView mRecyclerView;
    private PlacesAutoCompleteAdapter mAutoCompleteAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));
    SooqNetApi sooqNetApi;

    ArrayList<LatLng> MarkerPoints;
    String time;
    String distance;
    /**
     * Base of every Directions request; getUrl appends the origin and the rest of the query.
     */
    private String DIRECTION_API = ApiCall.directions + "?origin=";
    /**
     * Initial socket timeout, in milliseconds, for each Directions request.
     */
    public int MY_SOCKET_TIMEOUT_MS = 15000;
    // Runs every myTime poll of this screen; cancelled in onDestroy.
    Timer timer = new Timer();

    /**
     * Wires the screen in a set order: map request, Google API client, views, preference resets,
     * Places setup, then listeners. The map arrives later in onMapReady, so no step in this body
     * reads mMap directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_location);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mContext = EndLocation.this;
        mActivity = EndLocation.this;
        sooqNetApi = RetrofitInstance.getSooqDataService();
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen opened in, so a rotation
        // does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // On API 23 and up, the light-status-bar flag draws dark icons, which stay visible on the
        // white status bar set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        // Force activity orientation to RTL for RTL languages
        forceRTLIfSupported();
        buildGoogleApiClient();
        ShowMap = findViewById(R.id.ShowMap);
        ConfirmLocation = findViewById(R.id.ConfirmLocation);
        SetMyLocation = findViewById(R.id.SetMyLocation);
        linear = findViewById(R.id.Linear);
        ShowMap2 = findViewById(R.id.ShowMap2);
        marker = findViewById(R.id.marker);
        CancelLocation = findViewById(R.id.CancelLocation);
        Searsh = findViewById(R.id.Searsh);
        cancel = findViewById(R.id.cancel2);
        LocalName = findViewById(R.id.LocalName);
        progressBar = findViewById(R.id.progressBar);
        SetLocationonmap = findViewById(R.id.SetLocationonmap);

        // Each visit starts with FlagDistance stored as true, so a new route cost gets computed;
        // usePromo is stored the same way.
        saveLocale("FlagDistance", "true");
        saveLocale("usePromo", "true");

        // Must run before the adapter is built, because its constructor calls Places.createClient,
        // which needs an initialized Places SDK.
        Places.initialize(this, getResources().getString(R.string.google_maps_key));
        mAutoCompleteAdapter = new PlacesAutoCompleteAdapter(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // This watcher is attached before the stored name goes into LocalName below, so that
        // setText reaches it and can start a query for names over 10 characters. The second
        // watcher, attached at the end of onCreate, does not see that setText.
        LocalName.addTextChangedListener(filterTextWatcher);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAutoCompleteAdapter);
        mAutoCompleteAdapter.notifyDataSetChanged();
        // Initial state
        ConfirmLocation.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        CancelLocation.setVisibility(View.GONE);
        Searsh.setVisibility(View.VISIBLE);
        marker.setVisibility(View.GONE);
        linear.setVisibility(View.VISIBLE);
        // loadLocale returns "" for a key never written, and "" is not "NULL". On first run this
        // branch therefore also runs: it shows ConfirmLocation and sets an empty text.
        if (!loadLocale("LocationNameEnd").equals("NULL")) {
            ConfirmLocation.setVisibility(View.VISIBLE);
            LocalName.setText(loadLocale("LocationNameEnd"));
        }
        // Brings back the search panel and hides the map-picking options; CancelLocation appears
        // only when a destination name is stored.
        Searsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Searsh.setVisibility(View.VISIBLE);
                SetLocationonmap.setVisibility(View.GONE);
                ShowMap.setVisibility(View.GONE);
                if (!loadLocale("LocationNameEnd").equals("NULL")) {
                    CancelLocation.setVisibility(View.VISIBLE);
                }
            }
        });

        CancelLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == CancelLocation) {
                    // Clearing the text fires filterTextWatcher, which hides the suggestion list
                    // because the text is empty; the other watcher does nothing on empty text.
                    LocalName.setText("");
                    CancelLocation.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    SetLocationonmap.setVisibility(View.VISIBLE);
                    linear.setVisibility(View.VISIBLE);
                    ShowMap.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);

                }
            }
        });
        ConfirmLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Goes on with whatever destination is already stored; PageLocation is stored
                    // as 1 here and as 2 when a suggestion is tapped.
                    OrderData.Flag = true;
                    saveLocale("PageLocation", String.valueOf(1));
                    startActivity(new Intent(mContext, OrderData.class));
                    finish();
                } catch (Exception ignored) {}

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as onBackPressed: the name becomes "NULL", distance, cost and
                // coordinates become 0, and FlagDistance is stored as true before returning to
                // ShowTaxi.
                startActivity(new Intent(mContext, ShowTaxi.class));
                saveLocale("FlagDistance", "true");
                saveLocale("LocationNameEnd", "NULL");
                saveLocale("Distance", "0");
                saveLocale("CostPath", "0");
                saveLocale("PageLocation", String.valueOf(0));
                saveLocale("LatitudeEnd", String.valueOf(0));
                saveLocale("LongitudeEnd", String.valueOf(0));
                finish();
            }
        });
        ShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMap();
            }
        });
        ShowMap2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMap();
            }
        });
        // Current location button
        SetMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetMyLocations();
            }
        });
        LocalName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loadLocale("LocationNameEnd").equals("NULL")) {
                    CancelLocation.setVisibility(View.VISIBLE);
                }

            }
        });
        LocalName.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w("addTextChangedListener", "................................addTextChangedListener");
                // Suggestions are requested only while mGoogleApiClient is connected, which
                // onResume starts and onPause ends; otherwise typing only logs.
                if (!s.toString().equals("") && mGoogleApiClient.isConnected()) {
                    Log.w("LocalName", "................................step1");

                    // Both watchers can filter on the same change: this one on any non-empty text,
                    // filterTextWatcher only on non-placeholder text over 10 characters. One edit
                    // may therefore send two prediction queries.
                    mAutoCompleteAdapter.getFilter().filter(s.toString());

                    CancelLocation.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    SetLocationonmap.setVisibility(View.GONE);

                    ShowMap.setVisibility(View.GONE);
                    Searsh.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    Log.w("LocalName", "................................step2");
                } else if (!mGoogleApiClient.isConnected()) {
                    Log.w("LocalName", "................................LocalName");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.w("beforeTextChanged", "................................beforeTextChanged");
            }


            @Override
            public void afterTextChanged(Editable s) {
                Log.w("afterTextChanged", "................................afterTextChanged");

            }

        });

    }

    // Switch to picking the location on the map
    private void showMap() {
        linear.setVisibility(View.GONE);
        ConfirmLocation.setVisibility(View.GONE);
        CancelLocation.setVisibility(View.GONE);
        marker.setVisibility(View.VISIBLE);
        // pickOnMap tells onCameraIdle to re-read the centre after each pan. It is never cleared on
        // this screen, so the if below always runs.
        pickOnMap = true;
        if (mMap != null)
            mMap.clear();

        if (pickOnMap) {
            LocalName.setText(mContext.getString(R.string.EndLocationProgressBar));
            Searsh.setVisibility(View.GONE);
            CancelLocation.setVisibility(View.GONE);
            ConfirmLocation.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            SetMyLocation.setBackgroundResource(R.drawable.navigation2);
            // Cleared here and refilled with the placeholder by getAddressFromLocation below. If
            // the try block fails before that call, it stays null and the polling in myTime keeps
            // running without showing a name.
            LocationName = null;
            // Setting the flag makes myTime request a route for the new centre and lets the
            // response listener accept an answer again.
            FlagDistance = true;
            saveLocale("FlagDistance", "true");
            try {
                // mMap is null until onMapReady; reading it before then throws, the catch logs it,
                // and no centre is stored.
                LatLng mCenterLatLong = mMap.getCameraPosition().target;
                String Latitude = String.valueOf(mCenterLatLong.latitude);
                String Longitude = String.valueOf(mCenterLatLong.longitude);
                String LatLon = Latitude + ',' + Longitude;
                getAddressFromLocation(LatLon);
                saveLocale("LatitudeEnd", String.valueOf(mCenterLatLong.latitude));
                saveLocale("LongitudeEnd", String.valueOf(mCenterLatLong.longitude));
                runer = true;
                myTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // getAddressFromLocation has already stored a name if the try block reached it, so this
        // branch runs only when that block failed earlier, for example while mMap is still null.
        if (loadLocale("LocationNameEnd").equals("NULL")) {
            BeginLocation();
        }
    }

    // Initialise Google Map
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field because showMap, BeginLocation and SetMyLocations all read it, and each
        // of them may run before this callback.
        mMap = googleMap;
        try {

            mMap.getUiSettings().setScrollGesturesEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(false);

            // Fixed fallback point, used when neither a stored destination nor a stored own
            // location is available.
            LatLng latLng = new LatLng(13.184501976850903, 30.21575041115284);
            // A name with no stored LatitudeEnd (first run: both "") counts as no destination, so
            // the parse below cannot end this method before the camera listeners are set.
            if (!loadLocale("LocationNameEnd").equals("NULL") && loadLocale("LatitudeEnd").length() != 0) {
                latLng = new LatLng(Double.valueOf(loadLocale("LatitudeEnd")), Double.valueOf(loadLocale("LongitudeEnd")));
                SetMyLocation.setBackgroundResource(R.drawable.navigation2);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19.5f));
            } else {
                // With no stored destination, the last own location stored under
                // myLocationLatitude and myLocationLongitude is shown at a wider zoom of 13.5.
                if (loadLocale("myLocationLatitude").length() != 0) {
                    latLng = new LatLng(Double.valueOf(loadLocale("myLocationLatitude")), Double.valueOf(loadLocale("myLocationLongitude")));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.5f));
                    SetMyLocation.setBackgroundResource(R.drawable.navigation1);
                } else if (loadLocale("LocationNameEnd").equals("NULL")) {
                    latLng = new LatLng(13.184501976850903, 30.21575041115284);
                    SetMyLocation.setBackgroundResource(R.drawable.navigation2);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.5f));
                }

            }

            // newLatLng keeps the zoom set above and only recentres, so in every branch the camera
            // ends on latLng.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            // ConfirmLocation is shown whichever branch ran, even with no destination stored.
            ConfirmLocation.setVisibility(View.VISIBLE);

            // Registered with an empty body; all reaction to panning happens in the idle listener.
            mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                }
            });
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // Runs after every camera move, including the moveCamera calls in onMapReady.
                    // Before showMap sets pickOnMap, it only clears the map.
                    if (mMap != null)
                        mMap.clear();

                    if (pickOnMap) {

                        LocalName.setText(mContext.getString(R.string.EndLocationProgressBar));
                        Searsh.setVisibility(View.GONE);
                        CancelLocation.setVisibility(View.GONE);
                        ConfirmLocation.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        SetMyLocation.setBackgroundResource(R.drawable.navigation2);
                        LocationName = null;
                        FlagDistance = true;
                        saveLocale("FlagDistance", "true");
                        try {
                            // The camera target, the centre of the visible map, becomes the
                            // destination.
                            LatLng mCenterLatLong = mMap.getCameraPosition().target;
                            String Latitude = String.valueOf(mCenterLatLong.latitude);
                            String Longitude = String.valueOf(mCenterLatLong.longitude);
                            String LatLon = Latitude + ',' + Longitude;
                            getAddressFromLocation(LatLon);
                            saveLocale("LatitudeEnd", String.valueOf(mCenterLatLong.latitude));
                            saveLocale("LongitudeEnd", String.valueOf(mCenterLatLong.longitude));
                            Log.w("mCenterLatLong ", "................   " + mCenterLatLong);
                            runer = true;
                            myTime();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Same steps as the pickOnMap branch of showMap and onCameraIdle, run when showMap finds no
     * stored destination name. It leaves pickOnMap and CancelLocation as they are.
     */
    public void BeginLocation() {

        if (mMap != null)
            mMap.clear();
        LocalName.setText(mContext.getString(R.string.EndLocationProgressBar));
        Searsh.setVisibility(View.GONE);
        ConfirmLocation.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        SetMyLocation.setBackgroundResource(R.drawable.navigation2);
        LocationName = null;
        FlagDistance = true;
        saveLocale("FlagDistance", "true");
        try {
            LatLng mCenterLatLong = mMap.getCameraPosition().target;
            String Latitude = String.valueOf(mCenterLatLong.latitude);
            String Longitude = String.valueOf(mCenterLatLong.longitude);
            String LatLon = Latitude + ',' + Longitude;
            getAddressFromLocation(LatLon);
            saveLocale("LatitudeEnd", String.valueOf(mCenterLatLong.latitude));
            saveLocale("LongitudeEnd", String.valueOf(mCenterLatLong.longitude));
            runer = true;
            myTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the placeholder "Unnamed Road" both in the LocationNameEnd preference and in
     * LocationName; myTime shows it once the route cost is saved. filterTextWatcher skips this
     * exact text, so it never starts a search.
     */
    private void getAddressFromLocation(final String LatLon) {
        try {
            saveLocale("LocationNameEnd", "Unnamed Road");
            LocationName = "Unnamed Road";

        } catch (Exception ignored) {
        }

    }

    /**
     * Animates to the stored own location at zoom 15.5 and switches the button to navigation1.
     */
    public void SetMyLocations() {
        try {
            // An empty stored value makes Double.valueOf throw NumberFormatException, and a null
            // mMap throws as well; both are swallowed, so the button then does nothing.
            LatLng latLng = new LatLng(Double.valueOf(loadLocale("myLocationLatitude")), Double.valueOf(loadLocale("myLocationLongitude")));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.5f));
            SetMyLocation.setBackgroundResource(R.drawable.navigation1);

        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Reads both ends back from preferences, so the begin point must already be stored under
     * LatitudeBegin and LongitudeBegin.
     */
    public void CostAndDistance() {
        MarkerPoints = new ArrayList<>();

        // An empty value throws NumberFormatException here; it reaches the catch in myTime's tick,
        // and the next tick tries again.
        LatLng origin = new LatLng(Double.valueOf(loadLocale("LatitudeBegin")), Double.valueOf(loadLocale("LongitudeBegin")));
        LatLng dest = new LatLng(Double.valueOf(loadLocale("LatitudeEnd")), Double.valueOf(loadLocale("LongitudeEnd")));

        String url = getUrl(String.valueOf(origin.latitude), String.valueOf(origin.longitude),
                String.valueOf(dest.latitude), String.valueOf(dest.longitude)
                , mContext.getString(R.string.google_maps_key));

        DrowLine(url);
    }


    /**
     * Queues a GET on the shared Volley queue with Direction.class as the target type; the result
     * reaches the listeners below, not a return value.
     */
    private void DrowLine(String url) {
        Log.w("DrowLine", ".............................. DrowLine");
        GsonRequest<Direction> directionsRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                Direction.class,
                createRequestSuccessListener(),
                createRequestErrorListener());

        // Each try waits MY_SOCKET_TIMEOUT_MS (15 s), with Volley's default retry count and
        // backoff multiplier. Because myTime sends a new request every 3 s while FlagDistance is
        // true, several requests can be in flight at once.
        directionsRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(mContext).addToRequestQueue(directionsRequest);
    }

    private Response.Listener<Direction> createRequestSuccessListener() {
        return new Response.Listener<Direction>() {
            @Override
            public void onResponse(Direction response) {
                try {

                    // Late answers from earlier ticks are dropped once one answer has stored the
                    // cost, or once back or cancel has reset it and left the screen, so CostPath
                    // and Distance are not overwritten.
                    if (!FlagDistance || isFinishing()) {
                        Log.e("else", "................... 2");
                        return;
                    }
                    // Any status other than OK is only logged; FlagDistance stays true, so the
                    // next tick asks again.
                    if (response.getStatus().equals("OK")) {
                        try {
                            // Only the first leg of the first route is used. An empty list throws,
                            // the catch below logs it, and FlagDistance stays true.
                            Info info = response.getRouteList().get(0).getLegList().get(0).getDistance();
                            distance = info.getText();
                            Info timeInfo = response.getRouteList().get(0).getLegList().get(0).getDuration();
                            time = timeInfo.getText();
                            Log.w("distance  ", distance + " time " + time);

                            // Distance in kilometres
                            Double distanceKm = Double.valueOf(info.getValue());
                            distanceKm = distanceKm / 1000;
                            Log.w("disLong  ", " " + distanceKm);

                            // Costkm must hold a whole number: with Costkm 3 and 1.25 km the cost
                            // is 3.75. A non-integer or empty Costkm throws NumberFormatException,
                            // caught below, so nothing is saved.
                            double CostPrice = Integer.valueOf(loadLocale("Costkm")) * distanceKm;
                            // Keep one decimal digit of the cost
                            String Cost = String.valueOf(CostPrice);
                            // Cuts rather than rounds, keeping one character after the point:
                            // "3.75" becomes "3.7". Distance is then saved as "1.25".
                            Cost = Cost.substring(0, Cost.indexOf(".") + 2);
                            saveLocale("CostPath", Cost);
                            Log.w("CostPath  ", loadLocale("CostPath"));
                            saveLocale("Distance", String.valueOf(distanceKm));
                            Log.w("Distance  ", loadLocale("Distance"));
                            // Clearing the flag stops myTime from sending more requests and makes
                            // later responses return early; the preference copy mirrors it.
                            FlagDistance = false;
                            saveLocale("FlagDistance", "false");

                        } catch (Exception e) {
                            Log.w("Exception", "................... " + e);
                        }
                    } else {
                        Log.e("else", "................... 1");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("createRequest  ", "" + e.getMessage());
                }
            }
        };
    }

    /**
     * Only logs. FlagDistance stays true, so the next myTime tick sends a new request.
     */
    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Log.w("VolleyError  ", " ErrorListener ............." + volleyError.getMessage());
            }
        };
    }

    /**
     * Same reset as the cancel button, so leaving by back discards the picked destination and its
     * cost.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(mContext, ShowTaxi.class));
        saveLocale("FlagDistance", "true");
        saveLocale("LocationNameEnd", "NULL");
        saveLocale("Distance", "0");
        saveLocale("CostPath", "0");
        saveLocale("PageLocation", String.valueOf(0));
        saveLocale("LatitudeEnd", String.valueOf(0));
        saveLocale("LongitudeEnd", String.valueOf(0));
        finish();
    }

    // Polls every 3 seconds until the distance is computed and the location name is shown
    private void myTime() {

        // Each call schedules its own task on the screen's Timer: first tick after 1 s, then every
        // 3 s, with the work posted to the UI thread. A task stops only on the tick after runer
        // turns false, so every call to showMap, BeginLocation or onCameraIdle can leave one more
        // task running until the route cost has been saved or the screen is destroyed.
        timer.schedule(new TimerTask() {

            public void run() {

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // While no cost is saved, each tick sends another Directions request.
                            if (FlagDistance) {
                                CostAndDistance();
                            } else {
                                // The first tick after the cost is saved shows the name, hides the
                                // progress bar, shows ConfirmLocation and sets runer false.
                                if (!FlagDistance && LocationName != null) {
                                    Searsh.setVisibility(View.VISIBLE);
                                    runer = false;
                                    StopLocationName = false;

                                    LocalName.setText(LocationName);
                                    LocalName.setText(LocationName);
                                    progressBar.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    ConfirmLocation.setVisibility(View.VISIBLE);

                                }
                            }
                        } catch (Exception e) {
                            Log.w("Exception2", "..............................myTime " + e);
                        }
                    }
                });
                // runer is read here on the timer thread rather than inside the posted runnable,
                // so it sees the value set by an earlier tick.
                if (!runer)
                    cancel();

            }
        }, 1000, 3000);
    }

    // Autocomplete properties

    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String result = String.valueOf(s);
            Log.e("result1  ", "" + result);
            Log.e("result2  ", "" + mContext.getString(R.string.EndLocationProgressBar));
            // Searches only on text longer than 10 characters that is neither the placeholder nor
            // the progress text. "Main Street" (11 characters) searches, while "Main St" (7) hides
            // the list.
            if (!s.toString().equals("") && result.length() > 10
                    && !result.equals("Unnamed Road") &&
                    !result.equals(mContext.getString(R.string.EndLocationProgressBar))) {
                Log.e("filterTextWatcher_size ", "" + s);
                mAutoCompleteAdapter.getFilter().filter(s.toString());
                if (mRecyclerView.getVisibility() == View.GONE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }


            } else {
                Log.e("filterTextWatcher size ", "" + s);
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mRecyclerView.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };


    /**
     * RecyclerView adapter and Filter in one. filter() builds predictions into a new list,
     * publishResults swaps that list in, and a tapped row fetches its place and hands it to
     * OrderData. Its mContext shadows the activity's field, but both hold this activity.
     */
    public class PlacesAutoCompleteAdapter extends RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder> implements Filterable {
        private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<PlaceAutocomplete>();
        private Context mContext;
        private CharacterStyle STYLE_BOLD;
        private CharacterStyle STYLE_NORMAL;

        /**
         * One Places client per adapter, used for both autocomplete queries and place fetches.
         */
        private final PlacesClient placesClient;


        /**
         * Constructor
         *
         * @param context Context
         */
        public PlacesAutoCompleteAdapter(Context context) {
            mContext = context;
            STYLE_BOLD = new StyleSpan(Typeface.BOLD);
            STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);
            // Create a new Places client instance.
            placesClient = Places.createClient(context);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each getFilter call, and the watchers call getFilter on
            // every change, so each query runs separately and publishes when it ends.
            // performFiltering runs on the Filter's worker thread, which is why getPredictions may
            // block.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    try {
                        FilterResults filterResults = new FilterResults();
                        // A null constraint gives empty results with count 0, which publishResults
                        // ignores.
                        if (constraint != null) {

                            // Kept apart from mResultList, which only publishResults replaces, on the
                            // main thread, together with notifyDataSetChanged.
                            ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);

                            if (resultList != null) {
                                Log.w("FilterResults", " .............. The API successfully returned results");
                                filterResults.values = resultList;
                                filterResults.count = resultList.size();
                            }
                        }

                        return filterResults;
                    } catch (Exception e) {
                        Log.w("FilterResults", " .............. Exception " + e);
                    }

                    // Reached only when an exception escapes the block above; publishResults
                    // checks for null results.
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        // With zero or null results, the list and the progress bar are left as
                        // they are.
                        if (results != null && results.count > 0) {
                            Log.w("publishResults", " .............. result update the data");
                            // The unchecked cast holds because performFiltering only stores an
                            // ArrayList<PlaceAutocomplete> in values.
                            mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                            notifyDataSetChanged();

                            progressBar.setVisibility(View.GONE);
                            Searsh.setVisibility(View.VISIBLE);
                        } else {
                            Log.w("publishResults", " .............. result invalidate");
                        }
                    } catch (Exception e) {
                        Log.w("publishResults", " .............. Exception " + e);
                    }
                }
            };
        }

        /**
         * Blocking call, made from performFiltering off the main thread. It returns an empty list
         * when the query fails or times out, and null only when an exception escapes.
         */
        private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {

            try {
                ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
                // Create a new token for the autocomplete session. Pass this to FindAutocompletePredictionsRequest,
                // and once again when the user makes a selection (for example when calling fetchPlace()).
                AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
                // Use the builder to create a FindAutocompletePredictionsRequest.
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                        .setSessionToken(token)
                        .setQuery(constraint.toString())
                        .build();

                Task<FindAutocompletePredictionsResponse> autocompletePredictions = placesClient.findAutocompletePredictions(request);

                // This method should have been called off the main UI thread. Block and wait for at most 60s
                // for a result from the API.
                try {
                    // If await throws, the task is failed or still pending, so the isSuccessful
                    // check below skips it and an empty list is returned.
                    Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS);
                } catch (ExecutionException | InterruptedException | TimeoutException ex) {
                    ex.printStackTrace();

                }

                if (autocompletePredictions.isSuccessful()) {
                    FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = autocompletePredictions.getResult();
                    if (findAutocompletePredictionsResponse != null) {
                        for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                            Log.i("PlacesAutoAdapter", prediction.getPlaceId());
                            // area gets the primary text and address the full description;
                            // toString turns both into plain strings, dropping the bold and normal
                            // spans.
                            resultList.add(new PlaceAutocomplete(prediction.getPlaceId()
                                    , prediction.getPrimaryText(STYLE_NORMAL).toString()
                                    , prediction.getFullText(STYLE_BOLD).toString()));
                        }
                    }
                }


                return resultList;
            } catch (Exception e) {
                Log.w("Exception", ".................. PlaceAutocomplete " + e);

            }

            return null;
        }

        @Override
        public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one searchview_adapter row per holder without attaching it to parent, as
            // RecyclerView requires.
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View convertView = layoutInflater.inflate(R.layout.searchview_adapter, parent, false);
            return new PredictionHolder(convertView);
        }

        @Override
        public void onBindViewHolder(PredictionHolder holder, int position) {
            // The full description goes to Address and the primary text to TitleAddress.
            holder.address.setText(mResultList.get(position).address);
            holder.TitleAddress.setText(mResultList.get(position).area);

        }

        @Override
        public int getItemCount() {
            // Zero until the first non-empty result is published.
            return mResultList.size();
        }

        public class PredictionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView TitleAddress;
            private TextView address;
            private RelativeLayout mRow;

            PredictionHolder(View itemView) {
                super(itemView);
                TitleAddress = itemView.findViewById(R.id.TitleAddress);
                address = itemView.findViewById(R.id.Address);
                mRow = itemView.findViewById(R.id.predictedRow);
                // The listener sits on the row's root view, so the id check in onClick matches
                // only if that root carries the predictedRow id in the layout.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {

                    // getAdapterPosition is NO_POSITION (-1) for a row no longer bound; get then
                    // throws and the catch logs it.
                    PlaceAutocomplete item = mResultList.get(getAdapterPosition());

                    if (view.getId() == R.id.predictedRow) {
                        // Construct a request object, passing the place ID and fields array.
                        FetchPlaceRequest request_1 = FetchPlaceRequest.builder(String.valueOf(item.placeId), Arrays
                                .asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS))
                                .build();

                        // Fetches id, name, coordinates and address. The listeners run later, on
                        // the main thread, so they can set LocalName directly.
                        placesClient.fetchPlace(request_1).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                            @Override
                            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                                // Only the first successful fetch acts, so tapping two rows
                                // quickly opens OrderData once.
                                if (intentSearch) {
                                    Place place = fetchPlaceResponse.getPlace();
                                    LocationName = String.valueOf(place.getName());

                                    LocalName.setText(LocationName);
                                    saveLocale("LocationNameEnd", LocationName);

                                    LatLng Latlng = place.getLatLng();
                                    saveLocale("LatitudeEnd", String.valueOf(Latlng.latitude));
                                    saveLocale("LongitudeEnd", String.valueOf(Latlng.longitude));
                                    // PageLocation is stored as 2 here, against 1 from
                                    // ConfirmLocation. FlagDistance is stored as true, and no
                                    // route cost is computed on this path, unlike map picking.
                                    saveLocale("PageLocation", String.valueOf(2));
                                    saveLocale("FlagDistance", "true");
                                    saveLocale("startTimerCost", "true");
                                    intentSearch = false;
                                    startActivity(new Intent(mContext, OrderData.class));
                                    EndLocation.this.finish();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Failures that are not ApiException go unlogged; on any failure
                                // the screen stays as it is.
                                if (exception instanceof ApiException) {
                                    Log.w("Exception1", ".................." + exception);
                                }
                            }
                        });


                    }
                } catch (Exception e) {
                    Log.w("Exception2", ".................." + e);
                }
            }
        }

        /**
         * One suggestion row: placeId for fetchPlace, area for the title and address for the full
         * text.
         */
        public class PlaceAutocomplete {
            public CharSequence placeId;
            public CharSequence area;
            public CharSequence address;

            PlaceAutocomplete(CharSequence placeId, CharSequence area, CharSequence address) {
                this.placeId = placeId;
                this.area = area;
                this.address = address;
            }

            @Override
            public String toString() {
                // Returns only the primary text, so area must not be null.
                return area.toString();
            }
        }


    }

    /**
     * The three callbacks only log; the text watcher reads the connection state through
     * mGoogleApiClient.isConnected.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Log.v("Google API Callback", "Connection Done");

    }

    @Override
    public void onConnectionSuspended(int i) {

        Log.w("Google API Callback", "Connection Suspended");

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.w("Google API Callback", "Connection Failed");

    }

    /**
     * Builds the client with the location API only; connecting happens in onResume, not here.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Connects only when neither connected nor connecting, so resuming during a pending
            // connect does not start a second one.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                Log.w("Google API", "Connecting");
                mGoogleApiClient.connect();
            }
        } catch (NullPointerException e) {
            Log.w("Google API", "NullPointerException " + e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // After a disconnect on pause, typing on return gets no suggestions until the new
            // connect finishes.
            if (mGoogleApiClient.isConnected()) {
                Log.w("Google API", "Dis-Connecting");
                mGoogleApiClient.disconnect();
            }
        } catch (NullPointerException e) {
            Log.w("Google API", "NullException " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every task that myTime scheduled and discards the timer, so no tick runs against
        // a destroyed screen.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Each key gets its own preference file named after the key, holding just that entry. commit
     * writes synchronously, so a loadLocale right after sees the new value.
     */
    public void saveLocale(String Key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(Key, MODE_PRIVATE).edit();
        editor.putString(Key, value);
        editor.commit();
    }

    public String loadLocale(String Key) {
        SharedPreferences sharePreferences = getSharedPreferences(Key, MODE_PRIVATE);
        // A key never saved loads as "", which is why callers test for length 0 as well as for
        // "NULL".
        return sharePreferences.getString(Key, "");
    }

    @SuppressLint("NewApi")
    private void forceRTLIfSupported() {
        // Sets right-to-left layout for the whole window on API 17 and up, whatever the device
        // language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    // Directions API URL
    public String getUrl(String origin_lat, String origin_long, String dest_lat, String dest_long, String key) {
        // Origin of route
        String str_org = origin_lat + "," + origin_long;
        // Destination of route
        String str_dest = dest_lat + "," + dest_long;
        // With origin "1.5","2.5", destination "3.5","4.5" and key K, the result is DIRECTION_API
        // followed by 1.5,2.5&destination=3.5,4.5&key=K.
        String param = "&destination=" + str_dest + "&key=" + key;
        return DIRECTION_API + str_org + param;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }


}
