/*
 * Runs the passenger's pickup screen: a map whose centre the user drags to pick a start point,
 * with nearby vehicle positions from the server drawn as markers. Each time the camera settles,
 * its target is saved under LatitudeBegin and LongitudeBegin, and a Timer sends that point over
 * the shared Socket.IO socket in Begin every 3 s. The "available-captin" reply is handled on the
 * UI thread and redrawn as markers. Fused location updates recentre the camera on the first fixes
 * and keep the latest fix in preferences for the recentre button. Nothing location-related starts
 * until onMapReady runs with a location permission granted; it then connects the location client,
 * opens the socket and starts the timer. Confirming the point, which getAddressFromLocation offers
 * inside the 15/32 degree area, resets the trip keys and hands over to ShowTaxi.
 */
package com.dorlabex.sd.passenger.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.callApi.RetrofitInstance;
import com.dorlabex.sd.passenger.callApi.SooqNetApi;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state shared between the map, location, socket and timer callbacks passes through fields
 * and through the single-key preference files of saveLocale and loadLocale, not through method
 * arguments.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * mContext and mActivity both hold this activity, so anonymous listeners can reach it without
     * writing MainActivity.this.
     */
    Context mContext;
    Activity mActivity;
    boolean LocationEnabled = true, CameraMove = false, StartCameraMove = true,
            StopLocationName = true, start = false, zoom = true;

    Button ConfirmLocation, Go, Cancel, finshDriver;
    LinearLayout ShowMessageGPS, ShowProgressBar, messageCancelDriver, progressBar;
    private GoogleMap mMap;

    int Count = 0, CountLocation = 0, isLocation = 0, BackPresses = 0
            , counter = 0, timeOutVolley = 30 * 1000;
    /**
     * Gates the confirm button. It becomes true when GPS was on at creation, or once the user
     * answers the GPS prompt with Go or Cancel; while it is false, ConfirmLocation does nothing.
     */
    boolean next = false;
    String result = null;
    DrawerLayout drawer;
    ImageView profile, SetMyLocation;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    SupportMapFragment mapFragment;
    ProgressBar bar;
    /**
     * Request code for the Places autocomplete result checked in onActivityResult. The permission
     * request also uses 1, but its answer comes through onRequestPermissionsResult, so the two do
     * not meet.
     */
    int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Counts location fixes and camera settles together. onLocationChanged recentres and
     * increments it while it is 1 or 2, so after two fixes it is 3; the next camera idle with GPS
     * on looks up the point and raises it to 4, and every later idle also looks the point up.
     */
    int countermyLocation = 1;

    TextView TitleLocations, LocalName, noService, CustPhone, CustName, TitleMessageCancelDriver, messageTitleMessageCancelDriver;
    /**
     * SetMyLocations clears myLocat so that the next camera idle skips the GPS and counter checks
     * and goes straight to getAddressFromLocation; that idle sets it back to true.
     */
    boolean MyLocation, myLocat = true;

    SooqNetApi sooqNetApi;
    public static boolean threadRun;
    // Runs the position sends of threadLocationDriver; cancelled in onDestroy.
    Timer timer = new Timer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        mapFragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.map);
        // The map loads asynchronously. onMapReady is where location updates, the socket and the
        // position timer start, so none of them run before the map exists.
        mapFragment.getMapAsync(this);

        sooqNetApi = RetrofitInstance.getSooqDataService();
        // Dark status bar icons need API 23; below that the bar keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // LIGHT STATUS BAR
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        mContext = this;
        mActivity = this;

        // Locks the screen to its current orientation, so turning the device does not recreate the
        // activity and rerun this map, socket and timer setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is only needed to build the drawer toggle and stays hidden; the drawer is
        // opened from the separate menu view instead.
        toolbar.setVisibility(View.GONE);
        saveLocale("Flag", "true");
        /* for Navigation Header */
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The answer arrives in onRequestPermissionsResult with code 1; until it is granted,
        // onMapReady finds no permission and returns early.
        if (!checkPermission(mActivity)) { // Check if our app has the permission to access the device location
            requestPermission(mActivity, 1); // request for permission ( 1 --> Res code )
        }


        ShowMessageGPS = (LinearLayout) findViewById(R.id.ShowMessageGPS);
        ShowMessageGPS.setVisibility(View.GONE);

        LocationManager locationManager = (LocationManager)
                this.getSystemService(Context.LOCATION_SERVICE);

        // GPS state is read once here. If the provider is off, the prompt panel is shown and next
        // stays false until the user taps Go or Cancel.
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isGpsEnabled) {
            next = true;
        } else {
            ShowMessageGPS.setVisibility(View.VISIBLE);
        }
/// Initialization.............
        ConfirmLocation = (Button) findViewById(R.id.ConfirmLocation);
        Go = (Button) findViewById(R.id.Go);
        Cancel = (Button) findViewById(R.id.Cancel);
        finshDriver = (Button) findViewById(R.id.finshDriver);

        SetMyLocation = (ImageView) findViewById(R.id.SetMyLocation);

        TitleLocations = (TextView) findViewById(R.id.TitleLocations);
        LocalName = (TextView) findViewById(R.id.LocalName);
        TitleMessageCancelDriver = (TextView) findViewById(R.id.messageTitleMessageCancelDriver);
        messageTitleMessageCancelDriver = (TextView) findViewById(R.id.messageTitleMessageCancelDriver);
        ShowProgressBar = (LinearLayout) findViewById(R.id.ShowProgressBar);
        messageCancelDriver = (LinearLayout) findViewById(R.id.messageCancelDriver);
        noService = (TextView) findViewById(R.id.noService);
        bar = (ProgressBar) findViewById(R.id.bar);

        messageCancelDriver.setVisibility(View.GONE);
        noService.setVisibility(View.GONE);
        ConfirmLocation.setVisibility(View.GONE);

        SetMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetMyLocations();
            }
        });

        ConfirmLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Writes each trip key back to its empty marker, "NULL" or "0", and sets SERVICE
                // to 1 before handing over to ShowTaxi. The start keys LatitudeBegin,
                // LongitudeBegin and LocationNameBegin are left as the camera or the autocomplete
                // result last set them.
                if (next) {
                    saveLocale("intentSERVICES", "true");
                    threadRun = false;
                    saveLocale("SERVICE", String.valueOf(1));
                    StopLocationName = false;
                    saveLocale("LocationNameEnd", "NULL");
                    saveLocale("LatitudeEnd", String.valueOf(0));
                    saveLocale("LongitudeEnd", String.valueOf(0));
                    saveLocale("Page", String.valueOf(0));
                    saveLocale("Distance", "0");
                    saveLocale("CostPath", "0");
                    saveLocale("FlagDistance", "true");
                    saveLocale("PageLocation", String.valueOf(0));
                    saveLocale("Noting", "NULL");
                    saveLocale("ProFileDriver", "false");
                    saveLocale("GoToRate", "false");
                    // Ends the 3 s position timer on its next tick, after one last send, unless
                    // onDestroy, after the finish below, ends it first.
                    saveLocale("GetLocation", "stop");
                    saveLocale("startTimerCost", "0");

                    startActivity(new Intent(mContext, ShowTaxi.class));
                    // finish takes this screen off the back stack, so going back from ShowTaxi
                    // does not land here, and it leads to onDestroy, which cancels the timer.
                    finish();
                }
            }
        });

        /////AskOutGPS............
        Go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the flow continue even if GPS is still off after the settings screen; the
                // GPS state is checked again in each camera idle.
                next = true;
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                ShowMessageGPS.setVisibility(View.GONE);
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the prompt also allows confirming; the pickup point then comes from
                // dragging the map alone.
                next = true;
                ShowMessageGPS.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationView();
            }

        });

        finshDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageCancelDriver.setVisibility(View.GONE);
                // mark display shown
                SharedPreferences.Editor editor = getSharedPreferences("ProtectedApps", MODE_PRIVATE).edit();
                editor.putBoolean("skipProtectedAppsMessage", true);
                editor.apply();
            }
        });

        /// Firebase.............
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                Log.e("onReceive : ", "onReceive");
                // registrationComplete subscribes to the "global" topic and resends the stored
                // token over the socket through displayFirebaseRegId; a push message is only
                // logged.
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    Log.e("Push notification: ", "" + intent.getStringExtra("message"));
                }
            }
        };
        // Sends any token already stored; a token that arrives later comes in through the
        // registrationComplete broadcast instead.
        displayFirebaseRegId();
    }

    /**
     * Replaces Begin.mSocket with a new socket for ApiCall.IP and connects it with this screen's
     * listener attached, so each call builds a fresh socket object. If IO.socket throws, the
     * assignment does not happen and Begin.mSocket keeps its earlier value.
     */
    private void start() {
        try {
            Begin.mSocket = IO.socket(ApiCall.IP);// for socket io
            connectSockets();

        } catch (Exception e) {
            Log.d("SOCKET-ERROR", e.getMessage());

        }
    }

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Reads the token from the "ah_firebase" file, which keeps several keys in one file, unlike
     * saveLocale. A missing or empty token is only logged.
     */
    private void displayFirebaseRegId() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id present: " + !TextUtils.isEmpty(regId));
        if (!TextUtils.isEmpty(regId)) {
            Log.e("Firebase Reg Id: ", "received");
            // When this runs from onCreate, start has not yet run on this screen; emitSocket
            // catches any error, so a socket that is not ready only produces a log line.
            emitSocket(regId);
        } else Log.e("app ", "Firebase Reg Id is not received yet!");

    }

    /**
     * Code 1 matches the request made in onCreate. Any other code goes to the superclass so
     * fragments can receive their own results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Asking for the map again makes onMapReady run once more, now past its permission
                // check, so location updates, the socket and the timer start. A denial leaves the
                // map without them.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Check if the only required permission has been granted
                    mapFragment.getMapAsync(this);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume rather than onCreate, so the receiver only gets broadcasts while
        // the screen is in front. The same receiver is registered twice, once for each action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

    }

    @Override
    protected void onPause() {
        // One unregister call removes both registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    // The socket outlives this screen, so only this screen's listener, position sends and location
    // updates go.
    @Override
    protected void onDestroy() {
        timer.cancel();
        try {
            Begin.mSocket.off("available-captin", availableCaptin);
        } catch (Exception er) {
            Log.e("ExceptionMain ", "" + er);
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Sends the push token on the "Passenger" event, tagged with functionName "token" and the
     * stored CustomerID. loadLocale returns "" when no ID is saved, so the field is then empty
     * rather than absent.
     */
    public void emitSocket(String token) {
        JSONObject myRequest = null;

        try {
            myRequest = new JSONObject();
            myRequest.put("passengerId", loadLocale("CustomerID"));
            myRequest.put("functionName", "token");
            myRequest.put("statusApp", "offLine");
            myRequest.put("token", token);


            // The request is sent as JSON text from toString, not as a JSON object.
            Begin.mSocket.emit("Passenger", myRequest.toString());


        } catch (Exception ex) {
            Log.w("Exception ", "" + ex);
        }
    }

    /**
     * Checks fine location only, while onMapReady and onConnected accept fine or coarse; with only
     * coarse granted, onCreate asks again on every start.
     */
    public static boolean checkPermission(Activity activity) { // Method to check whether the permission has been granted
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            return true;
        } else { // Permission has not been granted
            return false;
        }
    }

    /**
     * Requests on the first ask and again after a denial, when shouldShowRequestPermissionRationale
     * is true. After the user chose not to be asked again, the system denies without a dialog.
     */
    public static void requestPermission(Activity activity, final int ResCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ResCode);
    }

    /**
     * Binds the drawer header views and navigation rows instead of inflating a menu, and returns
     * true with the menu left empty. A failure in the inner profile block is swallowed and the
     * rows are still wired. A failure while wiring the rows skips every row after it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            profile = (ImageView) findViewById(R.id.profile);
            CustName = (TextView) findViewById(R.id.CustName);
            CustPhone = (TextView) findViewById(R.id.CustPhone);
            progressBar = (LinearLayout) findViewById(R.id.progressBar);

            try {
                // "NULL" is the stored marker for an unset value. A key that was never saved reads
                // as "", which passes this check and is shown as it is.
                CustPhone.setText("+249" + loadLocale("Phone"));
                if (!loadLocale("CustomerName").equals("NULL")){
                    CustName.setText(loadLocale("CustomerName"));
                }

                if (!loadLocale("ImageProFile").equals("NULL")) {
                    // Both caches are off, so the picture is fetched again on every call, and a
                    // changed image at the same address is shown.
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);

                    // The spinner stays until onResourceReady swaps it for the picture;
                    // onLoadFailed does not touch either view.
                    profile.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    Glide.with(mContext).load(loadLocale("ImageProFile")).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e("onLoadFailed ", " " + e);
                            // Returning false lets Glide go on and notify the target as usual
                            // after the log line.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            profile.setVisibility(View.VISIBLE);
                            // Returning false lets Glide still put the drawable into profile;
                            // returning true would leave the view empty.
                            return false;
                        }
                    }).apply(options).into(profile);
                } else {
                    profile.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }


            } catch (Exception er) {
            }
            LinearLayout ListOrder = (LinearLayout) findViewById(R.id.ListOrder);
            ListOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(mContext, ListOrder.class));
                    // The ListOrder and Promo rows store "Class" as "MainActivity". Each row then
                    // finishes this screen, which ends the timer through onDestroy.
                    saveLocale("Class", "MainActivity");
                    finish();
                }
            });
            LinearLayout Customer = (LinearLayout) findViewById(R.id.ProFile);
            Customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(mContext, UpDateCustomer.class));
                    finish();
                }
            });

            LinearLayout promo = (LinearLayout) findViewById(R.id.promo);
            promo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveLocale("Class", "MainActivity");
                    startActivity(new Intent(mContext, Promo.class));
                    finish();
                }
            });
            LinearLayout Call = (LinearLayout) findViewById(R.id.Call);
            Call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(mContext, CallCompany.class));
                    finish();
                }
            });

        } catch (Exception | OutOfMemoryError es) {

        }

        return true;
    }

    /**
     * Every item only closes the drawer; the rows wired in onCreateOptionsMenu do the navigation.
     * Errors and OutOfMemoryError are swallowed and true is still returned, which marks the item
     * as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            // Handle navigation view item clicks here.
            int id = item.getItemId();
            /* for Navigation Header */
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception | OutOfMemoryError es) {

        }
        return true;
    }

    /**
     * Runs when the map is loaded and again after a permission grant. Without fine or coarse
     * permission it returns before anything else, so the map keeps its default settings and no
     * socket or timer is started.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);

        } else { // Permission hasn't been granted
            return;
        }
        // Connecting is asynchronous; onConnected later asks for location updates.
        buildGoogleApiClient();
        mGoogleApiClient.connect();
        // The location dot stays on the map, but the built-in button is hidden because
        // SetMyLocation does the recentring.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);//Remove Location tip icon
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        LatLng MyLocation = null;
        try {
            // Starts from the last saved fix. On a first run loadLocale returns "", so
            // Double.valueOf throws NumberFormatException and the catch falls back to the fixed
            // point below.
            MyLocation = new LatLng(Double.valueOf(loadLocale("myLocationLatitude")),
                    Double.valueOf(loadLocale("myLocationLongitude")));

        } catch (Exception er) {
            // Its whole-degree parts are 15 and 32, so this fallback passes the area check in
            // getAddressFromLocation.
            MyLocation = new LatLng(15.605682097270124, 32.52802915871143);
        }

        // Zoom 17.5 here and in SetMyLocations; onLocationChanged uses 16.5 for its first
        // recentrings.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MyLocation, (float) 17.5));
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            /* Code to be executed onCameraIdle i.e onCameraDragFinished */
            @Override
            public void onCameraIdle() {
                // The camera centre, not the device location, is the pickup point. It is stored as
                // LatitudeBegin and LongitudeBegin and sent by sendSocketPassenger on the next
                // timer tick.
                LatLng mPosition = mMap.getCameraPosition().target;
                Log.w("mPosition", "" + mPosition);

                saveLocale("LatitudeBegin", String.valueOf(mPosition.latitude));
                saveLocale("LongitudeBegin", String.valueOf(mPosition.longitude));

                // Three cases. After SetMyLocations (myLocat false) the point is looked up at
                // once. With GPS off every idle looks it up. With GPS on, idles are ignored until
                // two fixes have raised countermyLocation to 3; for example fixes move it 1, 2, 3,
                // the next idle looks up and makes it 4, and later idles also switch the title and
                // icon.
                if (myLocat) {
                    LocationManager locationManager = (LocationManager)
                            getSystemService(Context.LOCATION_SERVICE);

                    boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (!isGpsEnabled) {
                        LocalName.setText(R.string.BeginLocationProgressBar);
                        TitleLocations.setText(R.string.BeginLocationTitle2);
                        SetMyLocation.setBackgroundResource(R.drawable.navigation2);
                        getAddressFromLocation(mPosition.latitude + "," + mPosition.longitude);
                    } else {
                        // At exactly 3 the title and icon that onLocationChanged set for the
                        // recentred fix are kept; only later idles switch them to the second title
                        // and icon.
                        if (countermyLocation == 3) {
                            getAddressFromLocation(mPosition.latitude + "," + mPosition.longitude);
                            countermyLocation++;
                        } else if (countermyLocation > 3) {
                            TitleLocations.setText(R.string.BeginLocationTitle2);
                            SetMyLocation.setBackgroundResource(R.drawable.navigation2);

                            getAddressFromLocation(mPosition.latitude + "," + mPosition.longitude);
                        }
                    }

                } else {
                    // Reached once per SetMyLocations call; resetting the flag here sends the
                    // following idle through the normal checks again.
                    Log.e("myLocat3", "" + myLocat);
                    myLocat = true;
                    getAddressFromLocation(mPosition.latitude + "," + mPosition.longitude);
                }
            }
        });

        // Fires repeatedly during any camera motion, a drag or an animation, hiding confirm and
        // showing the spinner until the next idle decides again.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                bar.setVisibility(View.VISIBLE);
                LocalName.setText(R.string.BeginLocationProgressBar);
                ConfirmLocation.setVisibility(View.GONE);

            }
        });

        // Order matters: the socket gets its listener and connects before the timer's first send 1
        // s later, and "Nostop" clears any "stop" left in preferences from an earlier confirm, so
        // the first tick does not cancel the task.
        start();
        saveLocale("GetLocation", "Nostop");
        threadLocationDriver();

    }


    /**
     * Polls on the Timer's own thread, not the UI thread: first tick after 1000 ms, then every
     * 3000 ms. Each tick sends before it checks, so the tick that finds "GetLocation" set to
     * "stop" still sends once and then cancels. For example, if stop is saved at 4.5 s, sends
     * happen at 1, 4 and 7 s and the task ends after the 7 s send. onDestroy ends it at once.
     */
    private void threadLocationDriver() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; the send only reads preferences and emits, touching no
                // views.
                sendSocketPassenger();
                String GetLocation = loadLocale("GetLocation");

                if (GetLocation.equals("stop")) {
                    Log.w("Stop", "................................. GetLocationDriver");
                    this.cancel();
                }
            }

        }, 1000, 3000); //Send the passenger position every 3 seconds
    }


    /**
     * Only the location API is added; connection results come back to this activity's onConnected
     * and onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * A failed connection is ignored. Updates are only requested in onConnected, so
     * onLocationChanged then receives no fixes and the camera stays where onMapReady put it.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = new LocationRequest();
        // Balanced power with a 5000 ms interval and a 3000 ms floor: fixes come about every 5 s,
        // and never faster than every 3 s even if other apps ask for more.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        } else { // Permission hasn't been granted
            return;
        }
    }

    /**
     * Each fix is stored for SetMyLocations and for the camera start in onMapReady.
     */
    @Override
    public void onLocationChanged(Location location) {
        saveLocale("myLocationLatitude", String.valueOf(location.getLatitude()));
        saveLocale("myLocationLongitude", String.valueOf(location.getLongitude()));

        // Only the first two fixes move the camera, so a user who drags the map afterwards is not
        // pulled back. Each move ends in an idle, where countermyLocation decides whether the
        // point is looked up.
        if (countermyLocation <= 2) {
            LatLng MyLocation = new LatLng(location.getLatitude(), location.getLongitude());
            countermyLocation++;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MyLocation, (float) 16.5));
            SetMyLocation.setBackgroundResource(R.drawable.navigation1);
            TitleLocations.setText(R.string.BeginLocationTitle1);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // Enabled again on each fix; the map API requires this permission check before turning
            // on the location layer.
            mMap.setMyLocationEnabled(true);

        } else { // Permission hasn't been granted
            return;
        }
    }

    // Shows a placeholder name and offers the service only inside the 15/32 degree area
    private void getAddressFromLocation(String LatLon) {
        // This method always writes the fixed placeholder as the start name; the only other name
        // written to LocationNameBegin here comes from onActivityResult.
        LocalName.setText("Unnamed Road");
        bar.setVisibility(View.GONE);

        saveLocale("LocationNameBegin", "Unnamed Road");
        try {
            // Reads the current camera target and parses its text form. For example 15.6057 prints
            // as "15.6057", the dot is at index 2, so substring gives "15"; 32.528 gives "32", and
            // ConfirmLocation appears. A latitude of 16.1 gives "16" and shows noService. The
            // catch covers text where indexOf finds no dot and substring throws.
            LatLng LatLons = mMap.getCameraPosition().target;
            double Latitude = LatLons.latitude;
            double Longitude = LatLons.longitude;
            String Latitudes = String.valueOf(Latitude).substring(0, String.valueOf(Latitude)
                    .indexOf("."));
            String Longitudes = String.valueOf(Longitude).substring(0, String.valueOf(Longitude)
                    .indexOf("."));

            if (Latitudes.equals("15") && Longitudes.equals("32")) {
                ConfirmLocation.setVisibility(View.VISIBLE);
                noService.setVisibility(View.GONE);
            } else {
                // ConfirmLocation is not hidden here; onCreate hid it at the start and
                // onCameraMove hides it whenever the camera starts moving.
                noService.setVisibility(View.VISIBLE);
            }
        } catch (Exception er) {

        }

    }

    /**
     * Toggles the drawer from the custom menu view, because the toolbar and its toggle button are
     * hidden.
     */
    private void navigationView() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Handles the Places autocomplete result. On success the place's coordinates and name become
     * the start point and the camera moves there; an error or a cancel is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
// Check that the result was from the autocomplete widget.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) { // Get the user's selected place from the Intent.
                Place place = Autocomplete.getPlaceFromIntent(data);
                LatLng mPosition = place.getLatLng();

                saveLocale("LatitudeBegin", String.valueOf(mPosition.latitude));
                saveLocale("LongitudeBegin", String.valueOf(mPosition.longitude));
                Log.w("latitude ", mPosition.latitude + " longitude " + mPosition.longitude);

                String mBeginLocation = place.getName();
                LocalName.setText(mBeginLocation);
                // for add to SharedPreferences for Send To Server
                bar.setVisibility(View.GONE);
                saveLocale("LocationNameBegin", mBeginLocation);

                try {
                    double Latitude = mPosition.latitude;
                    double Longitude = mPosition.longitude;
                    String Latitudes = String.valueOf(Latitude).substring(0, String.valueOf(Latitude)
                            .indexOf("."));
                    String Longitudes = String.valueOf(Longitude).substring(0, String.valueOf(Longitude)
                            .indexOf("."));
                    ConfirmLocation.setVisibility(View.VISIBLE);
                    noService.setVisibility(View.GONE);
                } catch (Exception er) {

                }

                // Move camera to the selected place
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mPosition, (float) 17.5));

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.w("Error", " " + status.getStatusMessage());
                Log.i("", status.getStatusMessage());
            } else if (resultCode == RESULT_CANCELED) {
                Log.w("resultCode", " " + resultCode);
            }
        }
    }


    /**
     * Recentres on the last stored fix; with none stored, Double.valueOf("") throws and the tap
     * does nothing. Clearing myLocat sends the next camera idle straight to
     * getAddressFromLocation.
     */
    public void SetMyLocations() {
        try {
            LatLng myPosition = new LatLng(Double.valueOf(loadLocale("myLocationLatitude")),
                    Double.valueOf(loadLocale("myLocationLongitude")));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, (float) 17.5));
            SetMyLocation.setBackgroundResource(R.drawable.navigation1);
            TitleLocations.setText(R.string.BeginLocationTitle1);
            MyLocation = true;
            isLocation = 2;
            myLocat = false;
        } catch (Exception er) {
        }
    }

    /**
     * The listener is attached before connecting, so a reply that arrives right after the connect
     * is still handled; onDestroy removes only this listener with off.
     */
    private void connectSockets() {
        try {
            Begin.mSocket.on("available-captin", availableCaptin);
            Begin.mSocket.connect();
        } catch (Exception er) {
            Log.e("ExceptionMain ", "" + er);
        }
    }

    /**
     * Socket callbacks arrive on the socket client's own thread, so all map work is posted to the
     * UI thread. The reply is a string: "NULL" clears all markers, "ERROR" leaves them as they
     * are, and anything else is read as a JSON array of objects with Latitude and Longitude, drawn
     * after clearing. For example [{"Latitude":15.6,"Longitude":32.5}] ends with one marker.
     */
    private Emitter.Listener availableCaptin = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A reply with no arguments, or with a first argument that is not a
                        // string, throws here and is logged as Exception2. An empty string draws
                        // nothing and keeps the old markers.
                        final String Response = (String) args[0];
                        if (!Response.isEmpty()) {
                            // This code already runs on the UI thread, so the inner runnable is
                            // executed at once rather than queued.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if (Response.equals("NULL")) {
                                            if (mMap != null) {
                                                mMap.clear();
                                            }
                                        } else if (!Response.equals("ERROR")) {

                                            if (mMap != null) {
                                                mMap.clear();
                                            }
                                            // A parse error, or an object without Latitude or
                                            // Longitude, stops the loop and is logged as
                                            // Exception1. Markers already added stay, and the
                                            // remaining entries are skipped.
                                            JSONArray jsonArray = new JSONArray(Response);
                                            for (int j = jsonArray.length() - 1; j >= 0; j--) {
                                                JSONObject driver = jsonArray.getJSONObject(j);
                                                double Latitude = driver.getDouble("Latitude");
                                                double Longitude = driver.getDouble("Longitude");
                                                LatLng movingCab = new LatLng(Latitude, Longitude);

                                                MarkerOptions markerOptions = new MarkerOptions();
                                                markerOptions.position(movingCab);
                                                // A new bitmap is built from the vector drawable for
                                                // each marker.
                                                markerOptions.icon(bitmapDescriptor(mContext, R.drawable.taxilocation));

                                                mMap.addMarker(markerOptions);
                                            }
                                        }

                                    } catch (Exception er) {
                                        Log.w("Exception1 ", "" + er);
                                    }

                                }
                            });
                        }

                    } catch (Exception er) {
                        Log.w("Exception2 ", "" + er);
                    }
                }
            });

        }
    };


    /**
     * Builds the timer's request from the camera centre saved by onCameraIdle, sent as the strings
     * stored, with the customer ID. Coordinates that were never saved go out as "".
     */
    public void sendSocketPassenger() {
        JSONObject myRequest = null;
        try {
            myRequest = new JSONObject();
            myRequest.put("passengerId", loadLocale("CustomerID"));
            myRequest.put("functionName", "availableCaptin");
            myRequest.put("statusApp", "offLine");
            myRequest.put("latitude", loadLocale("LatitudeBegin"));
            myRequest.put("longitude", loadLocale("LongitudeBegin"));
            Begin.mSocket.emit("Passenger", myRequest.toString());

        } catch (Exception e) {
            Log.e("Ex Socket ", "" + e);
        }
    }

    /**
     * Map markers take a bitmap, so the vector drawable is drawn at its intrinsic size onto an
     * ARGB_8888 canvas and wrapped. setBounds is needed because a drawable draws into its bounds,
     * which start empty.
     */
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

        // Only the first press warns. BackPresses is never reset, so every later press finishes.
        if (BackPresses == 1) {
            this.finish();
        } else {
            Toast.makeText(mContext, getString(R.string.MainActivityexit), Toast.LENGTH_LONG).show();
            BackPresses++;
        }
    }

    /**
     * Each key gets its own preference file named after the key, holding that one string. commit
     * writes synchronously, so a value is stored before the next line runs, such as the
     * startActivity after ConfirmLocation's writes.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences Pref = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = Pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads from the same per-key file. A key that was never saved returns "", never null, so
     * callers can call equals safely, and Double.valueOf throws into their catch blocks.
     */
    public String loadLocale(String key) {
        SharedPreferences Pref = getSharedPreferences(key, MODE_PRIVATE);
        return Pref.getString(key, "");
    }


}
