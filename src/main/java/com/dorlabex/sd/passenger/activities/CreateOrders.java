/*
 * Shows a passenger's live taxi order on a map and moves the screen through its stages by reading
 * and writing string flags kept in per-key SharedPreferences. Socket listeners attached in
 * connectSocket receive driver and trip events, save them as preferences and set the Page stage.
 * Timer tasks started from onMapReady read those preferences back every one or two seconds and
 * switch panels, markers and clocks on the UI thread. Page runs from "0" (the request stage)
 * through "1", "2" and "3" to "4", which hands over to RateDriver, while Step and cancellation
 * flags make each stage's notification and setup happen once. Cancelling goes through a Volley
 * POST, and onDestroy stops every timer task and detaches the listeners.
 */
package com.dorlabex.sd.passenger.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.nkzawa.emitter.Emitter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.Notifications;
import com.dorlabex.sd.passenger.assisstent.ServicesOrder;
import com.dorlabex.sd.passenger.assisstent.Taxi;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CreateOrders extends FragmentActivity implements OnMapReadyCallback {

    ImageView profile;
    LinearLayout progressBar;

    Context mContext;
    Activity mActivity;

    /**
     * Initial timeout in milliseconds handed to DefaultRetryPolicy for the cancel request; Volley
     * grows it by the backoff multiplier on each retry.
     */
    int timeOutVolley = 30000;

    TextView
            CaptenName,
            DataCar,
            DriverPath,
            Title,
            Time,
            Detials,
            cancelorder,
            Message;

    TextView
            BeginName,
            titleEndName,
            EndName,
            CName,
            CCarName,
            CCarData,
            CPhone;

    Button Cancel, intentwaze;
    Button NoCancel;
    LinearLayout DataCancel,
            DetialsCapten,
            ProgressBAR,
            messageCancelDriver,
            messageCancelDriverOrder;

    LinearLayout OrderDetialsDataCapten;

    TextView
            messageTitleMessageCancelDriver,
            TitleMessageCancelDriver;

    Button
            callDriver,
            CancelCapten,
            finshDriver,
            finshDriverOrder;


    Button ProgressBar1, ProgressBar2, ProgressBar3;
    /**
     * Frame index of the three-dot request animation, cycling 0, 1, 2 and back to 0; every
     * progressBarTimer task shares it.
     */
    int countProgressBar = 0;
    /**
     * While true the dot animation keeps running; GetDataDriver sets it false on a driver page,
     * and each animation task then cancels itself at its next tick.
     */
    boolean StopProgressBar = true;

    /**
     * One-shot guards for the panel setup of Pages 1, 2 and 3 in GetDataDriver; each is cleared
     * after its page is first drawn, and all three are re-armed while Page is "0".
     */
    boolean ShowPage1 = true,
            ShowPage2 = true,
            ShowPage3 = true;
    /**
     * Lets GetDataDriver zoom to the driver only on its first tick that has driver data.
     */
    boolean zoomCar = true;

    private GoogleMap mMap;
    /**
     * Counter throttles driver-marker redraws and is shared by threadGetDataOrder and
     * locationDriverTrip, so updates from both count toward the same redraw. Status holds the last
     * trip status parsed by serviceTrip or by the order poll.
     */
    int Counter = 0, sleep = 0, Status = 0;
    Polyline polyline;

    private String DIRECTION_API = ApiCall.directions + "?origin=";
    public int MY_SOCKET_TIMEOUT_MS = 15000;
    /**
     * Runs every poll and clock of this screen. A poll's cancel() ends only its own task; the
     * Timer is cancelled in onDestroy.
     */
    Timer timer = new Timer();


    /**
     * Binds the views, installs the click handlers and then restores the stage from saved flags,
     * since the persisted preferences, not this object's fields, carry the order across restarts.
     * The polls and socket work that draw on the map are started from onMapReady, after mMap is
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later on the UI thread; mMap stays null until then, which
        // is why the Waze button checks it.
        mapFragment.getMapAsync(this);


        mContext = this;
        mActivity = this;

        // Locking the orientation stops a rotation from recreating this activity and restarting
        // its timers mid-order.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // The light status bar flag needs API 23; the white bar color pairs with the dark icons
        // that flag gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // LIGHT STATUS BAR
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        forceRTLIfSupported();
        // Marks this screen as showing; CancelOrder and the finish button write it back to
        // "false".
        saveLocale("Positions", "true");
        cancelorder = findViewById(R.id.cancelorder);
        Detials = findViewById(R.id.Detials);
        Title = findViewById(R.id.Title);
        ProgressBAR = findViewById(R.id.ProgressBAR);
        ProgressBar1 = findViewById(R.id.ProgressBar1);
        ProgressBar2 = findViewById(R.id.ProgressBar2);
        ProgressBar3 = findViewById(R.id.ProgressBar3);
        DetialsCapten = findViewById(R.id.DetialsCapten);
        Time = findViewById(R.id.Time);
        CaptenName = findViewById(R.id.CaptenName);
        DataCar = findViewById(R.id.DataCar);
        Message = findViewById(R.id.Messages);
        DriverPath = findViewById(R.id.DriverPath);
        DataCancel = findViewById(R.id.DataCancel);
        Cancel = findViewById(R.id.Cancel);
        NoCancel = findViewById(R.id.NoCancel);
        OrderDetialsDataCapten = findViewById(R.id.OrderDetialsDataCapten);

        CName = findViewById(R.id.CName);
        CCarName = findViewById(R.id.CCarName);
        CCarData = findViewById(R.id.CCarData);
        CPhone = findViewById(R.id.CPhone);

        BeginName = findViewById(R.id.BeginName);
        titleEndName = findViewById(R.id.titleEndName);
        EndName = findViewById(R.id.EndName);

        CancelCapten = findViewById(R.id.CancelCapten);
        callDriver = findViewById(R.id.callDriver);
        intentwaze = findViewById(R.id.intentwaze);


        messageCancelDriver = findViewById(R.id.messageCancelDriver);
        messageCancelDriverOrder = findViewById(R.id.messageCancelDriverOrder);

        TitleMessageCancelDriver = findViewById(R.id.TitleMessageCancelDriver);
        messageTitleMessageCancelDriver = findViewById(R.id.messageTitleMessageCancelDriver);

        finshDriver = findViewById(R.id.finshDriver);
        finshDriverOrder = findViewById(R.id.finshDriverOrder);
        profile = findViewById(R.id.profile);
        progressBar = findViewById(R.id.progressBar);

        // Every stage panel starts hidden; onMapReady, GetDataDriver and the restore checks below
        // reveal the right ones.
        Detials.setVisibility(View.GONE);
        DetialsCapten.setVisibility(View.GONE);
        DataCancel.setVisibility(View.GONE);
        OrderDetialsDataCapten.setVisibility(View.GONE);
        messageCancelDriver.setVisibility(View.GONE);
        messageCancelDriverOrder.setVisibility(View.GONE);

        Title.setVisibility(View.GONE);
        ProgressBAR.setVisibility(View.GONE);

        intentwaze.setVisibility(View.GONE);

        // Only opens the confirm panel; the request itself is sent from the Cancel button.
        cancelorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DataCancel.setVisibility(View.VISIBLE);

            }
        });
        // With a network, the confirm panel closes and the cancel POST goes out. Without one, a
        // dialog offers to try CancelOrder anyway, whose own error path shows another retry
        // dialog, or to leave the screen with finish().
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected()) {
                    DataCancel.setVisibility(View.GONE);
                    CancelOrder();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getString(R.string.AllName10));
                    builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                            CancelOrder();
                        }
                    }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // Dismisses the confirm panel and leaves the order untouched.
        NoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DataCancel.setVisibility(View.GONE);

            }
        });


        // Fills the driver detail sheet from values GetDataDriver saved, so it shows whatever the
        // last driver-data tick stored.
        Detials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OrderDetialsDataCapten.setVisibility(View.VISIBLE);

                // Taxi.proFileDriver is set only when non-null, and any failure while setting it
                // is ignored so the sheet still opens.
                try {
                    if (Taxi.proFileDriver != null) {
                        profile.setImageBitmap(Taxi.proFileDriver);
                    }
                } catch (Exception ignored) {

                }

                // Name, car and phone are read from preferences at each open, not cached, so a new
                // driver's data shows on the next tap.
                CName.setText(loadLocale("driverNameCapten") + ",");

                CCarName.setText(
                        loadLocale("TaxiName") + " , " +
                                loadLocale("TaxiNumber") +
                                mContext.getString(R.string.CreateOrderSeats));

                CCarData.setText(
                        loadLocale("carColor") + " - " + loadLocale("carName") + ", " + loadLocale("carNumber")
                );
                // The saved phone is shown after a fixed "+249" prefix; callPhone dials the same
                // digits without the plus sign.
                CPhone.setText("+" + "249" + loadLocale("phoneCapten"));
                BeginName.setText(loadLocale("LocationNameBegin"));
                // The literal string "NULL" marks an order with no destination, so the
                // end-location rows are hidden instead of showing that text.
                if (!(loadLocale("LocationNameEnd").equals("NULL"))) {
                    EndName.setText(loadLocale("LocationNameEnd"));
                } else {
                    EndName.setVisibility(View.GONE);
                    titleEndName.setVisibility(View.GONE);
                }


            }
        });
        // Closes the detail sheet; its texts stay filled until the next open rewrites them.
        CancelCapten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OrderDetialsDataCapten.setVisibility(View.GONE);

            }
        });

        callDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone();
            }
        });


        // A saved Page of "4" means the trip is over, so the screen goes straight to rating.
        // GoToRate is cleared first so GetDataDriver and serviceTrip do not open RateDriver again.
        // finish() only schedules the close; the rest of onCreate still runs on this pass.
        if (loadLocale("Page").equals("4")) {

            saveLocale("GoToRate", "false");
            Intent intent = new Intent(mContext, RateDriver.class);
            startActivity(intent);
            finish();

        }


        // Acknowledges the no-driver or driver-cancel message: writes "stop" to GetServiceOrder
        // and GetData, which ends the order poll, resets Page to "0", clears Positions and
        // NoDrriver, then returns to MainActivity.
        finshDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveLocale("GetServiceOrder", "stop");
                saveLocale("GetData", "stop");
                messageCancelDriver.setVisibility(View.GONE);
                saveLocale("Page", String.valueOf(0));
                saveLocale("Positions", "false");
                saveLocale("NoDrriver", "false");

                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // After a driver cancels mid-order this asks for another driver: the request title and
        // dots come back and the order poll restarts with GetData set to "Nostop". Order poll
        // tasks cancel themselves once they see GetData "stop", so a fresh task is scheduled here.
        finshDriverOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Title.setVisibility(View.VISIBLE);
                Title.setText(mContext.getString(R.string.CreateOrderAnother));

                StopProgressBar = true;
                ProgressBAR.setVisibility(View.VISIBLE);
                progressBarTimer();
                messageCancelDriverOrder.setVisibility(View.GONE);
                saveLocale("GetDataOrder", "true");
                saveLocale("GetData", "Nostop");
                threadGetDataOrder();

            }
        });


        // Restores the no-driver message after the screen is recreated; noDriverAvailable and the
        // order poll set the same texts live.
        if (loadLocale("NoDrriver").equals("true")) {

            saveLocale("GetServiceOrder", "stop");
            saveLocale("GetData", "stop");
            messageCancelDriver.setVisibility(View.VISIBLE);
            TitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderTitleCancel2));
            messageTitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderMessageCancel2));
        }


        // Restores the state GetDataDriver sets when the driver cancels on Page 2: the cancel
        // button goes, the polls are told to stop and the acknowledgement panel shows.
        if (loadLocale("CancelledByDriver1").equals("true")) {


            saveLocale("GetServiceOrder", "stop");
            saveLocale("GetData", "stop");

            cancelorder.setVisibility(View.GONE);

            messageCancelDriver.setVisibility(View.VISIBLE);
            Title.setText(mContext.getString(R.string.CreateOrdercancelled));
            TitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderTitleCancel));
            messageTitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderMessageCancel));

        }

        // Restores the second cancel state; only the request title and dot animation are brought
        // back here.
        if (loadLocale("CancelledByDriver2").equals("true")) {

            Title.setVisibility(View.VISIBLE);
            Title.setText(mContext.getString(R.string.CreateOrderAnother));

            StopProgressBar = true;
            ProgressBAR.setVisibility(View.VISIBLE);
            progressBarTimer();
        }


        // IntentStartService is a one-shot flag cleared before ServicesOrder starts, so recreating
        // this screen does not start the service again; StopCallthread, StartSocket and
        // GetServiceOrder are written before startService is called.
        if (loadLocale("IntentStartService").equals("true")) {
            saveLocale("IntentStartService", "false");
            saveLocale("StopCallthread", "false");
            saveLocale("StartSocket", "true");
            saveLocale("GetServiceOrder", "true");
            startService(new Intent(mContext, ServicesOrder.class));

        }


        // Acts only once the map is ready, and needs all four begin and end coordinates saved as
        // numbers, since Double.valueOf throws on anything else.
        intentwaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    double
                            LatitudeBegin = Double.valueOf(loadLocale("LatitudeBegin")),
                            LongitudeBegin = Double.valueOf(loadLocale("LongitudeBegin")),

                            LatitudeEnd = Double.valueOf(loadLocale("LatitudeEnd")),
                            LongitudeEnd = Double.valueOf(loadLocale("LongitudeEnd"));

                    intentWaze(LatitudeBegin, LongitudeBegin, LatitudeEnd, LongitudeEnd);

                }
            }
        });
    }

    /**
     * Tries the Waze scheme first, which navigates to the begin point only. The Maps fallback is a
     * directions link whose start is the end point and whose destination is the begin point,
     * pinned to the Google Maps activity; when that app is missing too, the tap does nothing.
     */
    public void intentWaze(double LatitudeBegin, double LongitudeBegin, double LatitudeEnd, double LongitudeEnd) {
        try {
            String url = "waze://?ll=" + LatitudeBegin + "," + LongitudeBegin + "&navigate=yes";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Waze is not installed, fall back to Google Maps
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + LatitudeEnd + "," + LongitudeEnd + "&daddr=" + LatitudeBegin + "," + LongitudeBegin));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } catch (ActivityNotFoundException innerEx) {

            }

        }

    }


    /**
     * Runs once the map exists and starts everything that draws on it. The pickup marker and a
     * 13.5 zoom come first; scrolling and rotation stay off until a driver page turns scrolling
     * back on.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        // LatitudeBegin and LongitudeBegin must already hold numbers; parseDouble throws on
        // anything else and this part has no catch.
        double LatitudeBegin = Double.parseDouble(loadLocale("LatitudeBegin"));
        double LongitudeBegin = Double.parseDouble(loadLocale("LongitudeBegin"));

        LatLng UserLocation1 = new LatLng(LatitudeBegin, LongitudeBegin);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(UserLocation1);
        markerOptions.icon(bitmapDescriptor(mContext, R.drawable.location2));
        mMap.addMarker(markerOptions);

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(UserLocation1, 13.5f));

        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // PathDriverLine is consumed at once, so the driver from ConfirmDataDriver is drawn only
        // on the first map-ready after it was set. The driver id and position are also saved as
        // DriverID, Latitude and Longitude, which the order poll and Positions read.
        if (loadLocale("PathDriverLine").equals("true")) {
            saveLocale("PathDriverLine", "false");

            try {
                JSONObject jsonObject = new JSONObject(loadLocale("ConfirmDataDriver"));


                int DriverID = jsonObject.getInt("driverId");
                double Latitude = jsonObject.getDouble("latitude");
                double Longitude = jsonObject.getDouble("longitude");

                saveLocale("DriverID", String.valueOf(DriverID));
                saveLocale("Latitude", String.valueOf(Latitude));
                saveLocale("Longitude", String.valueOf(Longitude));

                LatLng TaxiLatLng = new LatLng(Latitude, Longitude);

                double LatitudeBegin_ = Double.parseDouble(loadLocale("LatitudeBegin"));
                double LongitudeBegin_ = Double.parseDouble(loadLocale("LongitudeBegin"));
                LatLng UserLocation = new LatLng(LatitudeBegin_, LongitudeBegin_);

                MarkerOptions markerOptions2 = new MarkerOptions();
                markerOptions2.position(TaxiLatLng);
                markerOptions2.icon(bitmapDescriptor(mContext, R.drawable.taxilocation));
                mMap.addMarker(markerOptions2);

                MarkerOptions markerOptions3 = new MarkerOptions();
                markerOptions3.position(UserLocation);
                markerOptions3.icon(bitmapDescriptor(mContext, R.drawable.location2));
                mMap.addMarker(markerOptions3);
                // Positions(true) adds one more pickup marker and moves the camera to the
                // just-saved driver position at zoom 16.5.
                Positions(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Page "0" is the request stage: start the 2-second order poll with GetData set to
        // "Nostop" so the poll does not cancel itself on its first tick.
        if (loadLocale("Page").equals("0")) {

            saveLocale("GetDataOrder", "true");
            saveLocale("GetData", "Nostop");
            threadGetDataOrder();


            // The request title and dots show only when no no-driver result has been saved, so a
            // restored no-driver message is not covered.
            if (loadLocale("NoDrriver").equals("false")) {
                Title.setVisibility(View.VISIBLE);
                ProgressBAR.setVisibility(View.VISIBLE);
                StopProgressBar = true;
                progressBarTimer();
                Title.setText(mContext.getString(R.string.CreateOrderRequesting));
            }
        }


        // connectSocket attaches the listeners before it connects; the passenger is then announced
        // with statusApp "offLine" and the 1-second driver-data loop starts.
        connectSocket();
        sendSocketPassenger();
        GetDataDriver();
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + "249" + loadLocale("phoneCapten")));
        // When no app can handle the dial intent, the tap does nothing instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }


    /**
     * Polls every 2 seconds after a 1-second delay. When ResultGetDataOrderShow is "true" it
     * splits ResultGetDataOrder, a string of the form status;json, and acts only when the status
     * part is "2". The JSON then picks one of three cases: a driver with a nonzero Status, a
     * driver with Status 0, or no driver at all.
     */
    private void threadGetDataOrder() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadLocale("ResultGetDataOrderShow").equals("true")) {

                    try {
                        // TimerTask.run executes on the Timer's thread, while map and view calls
                        // must run on the UI thread, so the work is posted there.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String ResultGetDataOrder = loadLocale("ResultGetDataOrder");

                                    // A string with no ";" makes FiledArray[1] throw, and the
                                    // catch below drops that tick without a trace.
                                    String[] FiledArray = ResultGetDataOrder.split(";");
                                    String Status_ = FiledArray[0];
                                    String ResultTrips = FiledArray[1];
                                    if (Status_.equals("2")) {
                                        JSONObject jsonObject = new JSONObject(ResultTrips);
                                        // Writes the shared Status field, which serviceTrip also
                                        // sets.
                                        Status = jsonObject.getInt("Status");
                                        int DriverID = jsonObject.getInt("DriverID");
                                        String Noting = jsonObject.getString("Noting");
                                        double Latitude = jsonObject.getDouble("Latitude");
                                        double Longitude = jsonObject.getDouble("Longitude");
                                        // Saved before any drawing so Positions and
                                        // GetDataDriver's first zoom use this latest location.
                                        saveLocale("Latitude", String.valueOf(Latitude));
                                        saveLocale("Longitude", String.valueOf(Longitude));

                                        if (DriverID != 0) {
                                            if (Status != 0) {

                                                // Throttles redraws the same way as
                                                // locationDriverTrip and shares its Counter.
                                                // Starting from 0, three updates raise Counter to 1,
                                                // 2 and 3 and the fourth wipes the map, redraws only
                                                // the taxi and resets it to 0.
                                                if (Counter == 3) {
                                                    if (mMap != null) {
                                                        // clear() removes every marker, the pickup marker
                                                        // included, so only the taxi remains after this
                                                        // redraw.
                                                        mMap.clear();
                                                    }
                                                    if (polyline != null) {
                                                        polyline.remove();
                                                    }
                                                    Counter = 0;

                                                    final LatLng TaxiLatLng = new LatLng(Latitude, Longitude);

                                                    MarkerOptions markerOptions2 = new MarkerOptions();
                                                    markerOptions2.position(TaxiLatLng);
                                                    markerOptions2.icon(bitmapDescriptor(mContext, R.drawable.taxilocation));
                                                    mMap.addMarker(markerOptions2);
                                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(TaxiLatLng, 17.5f));

                                                } else {
                                                    Counter++;
                                                }

                                            } else {

                                                // With Status 0, the map is redrawn only when a
                                                // different driver than the saved DriverID appears,
                                                // so repeated polls for the same driver leave it
                                                // alone. Integer.valueOf throws if DriverID was
                                                // never saved, and that tick is dropped.
                                                if (DriverID != Integer.valueOf(loadLocale("DriverID"))) {
                                                    saveLocale("DriverID", String.valueOf(DriverID));
                                                    if (mMap != null) {
                                                        mMap.clear();
                                                    }
                                                    if (polyline != null) {
                                                        polyline.remove();
                                                    }

                                                    final LatLng TaxiLatLng = new LatLng(Latitude, Longitude);

                                                    double LatitudeBegin_ = Double.parseDouble(loadLocale("LatitudeBegin"));
                                                    double LongitudeBegin_ = Double.parseDouble(loadLocale("LongitudeBegin"));
                                                    LatLng UserLocation = new LatLng(LatitudeBegin_, LongitudeBegin_);

                                                    MarkerOptions markerOptions2 = new MarkerOptions();
                                                    markerOptions2.position(TaxiLatLng);
                                                    markerOptions2.icon(bitmapDescriptor(mContext, R.drawable.taxilocation));
                                                    mMap.addMarker(markerOptions2);

                                                    MarkerOptions markerOptions3 = new MarkerOptions();
                                                    markerOptions3.position(UserLocation);
                                                    markerOptions3.icon(bitmapDescriptor(mContext, R.drawable.location2));
                                                    mMap.addMarker(markerOptions3);
                                                    Positions(true);
                                                }
                                            }
                                        } else {

                                            // DriverID 0 with Noting "cancel" means no driver took
                                            // the order; the NoDrriver check makes the message set
                                            // up once, and the "stop" value ends this poll at its
                                            // next check.
                                            if (loadLocale("NoDrriver").equals("false") && Noting.equals("cancel")) {
                                                saveLocale("GetServiceOrder", "stop");
                                                saveLocale("GetData", "stop");
                                                saveLocale("NoDrriver", "true");
                                                Title.setVisibility(View.GONE);
                                                ProgressBAR.setVisibility(View.GONE);
                                                messageCancelDriver.setVisibility(View.VISIBLE);
                                                TitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderTitleCancel2));
                                                messageTitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderMessageCancel2));
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.w("ExceptGetDataOrder ", "......................" + e);
                    }

                }


                // Checked on the Timer thread after the UI work is posted, so the tick that sees
                // "stop" may still post one last update.
                if (loadLocale("GetData").equals("stop")) {

                    cancel();
                }


            }

        }, 1000, 2000);

    }


    /**
     * Every second, when ShowDataDriver is "true", parses the trip JSON that serviceTrip saved as
     * ResultTrips, saves the driver's details and location, and sets up the panel for the current
     * Page once per stage. It also detects driver cancellation, zooms to the driver once and hands
     * off to RateDriver on Page "4". The task cancels itself on Page "4", CancelledByDriver1
     * "true" or StopCallthread "true".
     */
    private void GetDataDriver() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Log.e("ShowDataDriver ", "............ " + loadLocale("ShowDataDriver"));
                            if (loadLocale("ShowDataDriver").equals("true")) {


                                // ResultTrips holds the last serviceTrip payload, so this loop
                                // redraws from the socket's latest state every second; a missing
                                // key throws and the whole tick is dropped.
                                JSONObject jsonObject = new JSONObject(loadLocale("ResultTrips"));
                                String
                                        DriverName = jsonObject.getString("DriverName"),
                                        CarNumber = jsonObject.getString("CarNumber"),
                                        CarName = jsonObject.getString("CarName"),
                                        CarColor = jsonObject.getString("CarColor"),
                                        Phone = jsonObject.getString("Phone"),
                                        ImageProFile = jsonObject.getString("ImageProFile");
                                double
                                        Latitude = jsonObject.getDouble("Latitude"),
                                        Longitude = jsonObject.getDouble("Longitude");
                                // This local Status shadows the field, so the cancel checks below
                                // use the payload's status, not the order poll's.
                                int Status = jsonObject.getInt("Status");

                                // Saved so the detail sheet, callPhone, getImageDriver and
                                // sendSocketPassengerLocation can read the driver data later.
                                saveLocale("driverNameCapten", DriverName);
                                saveLocale("carNumber", CarNumber);
                                saveLocale("carName", CarName);
                                saveLocale("carColor", CarColor);

                                saveLocale("phoneCapten", Phone);
                                saveLocale("imageProFileCapten", ImageProFile);
                                saveLocale("Latitude", String.valueOf(Latitude));
                                saveLocale("Longitude", String.valueOf(Longitude));


                                // Page "0" re-arms all three one-shot setups, so after the order
                                // goes back to the request stage each page can be drawn again for
                                // the next driver.
                                if (loadLocale("Page").equals("0")) {
                                    ShowPage1 = true;
                                    ShowPage2 = true;
                                    ShowPage3 = true;
                                }


                                if (loadLocale("Page").equals("1")) {

                                    // Page 1 setup: show the driver panel and path text, hide the
                                    // request title and dots, then start the location feed and the
                                    // countdown. Running it once matters, since
                                    // sendSocketPassengerLocation and timeWating would otherwise
                                    // be started again every second.
                                    if (ShowPage1) {
                                        mMap.getUiSettings().setScrollGesturesEnabled(true);
                                        progressBar.setVisibility(View.GONE);

                                        // The photo is fetched only when the saved URL is not the
                                        // "NULL" marker; otherwise the spinner in progressBar
                                        // stays hidden.
                                        if (!loadLocale("imageProFileCapten").equals("NULL")) {
                                            getImageDriver();
                                        }
                                        Detials.setVisibility(View.VISIBLE);
                                        DriverPath.setVisibility(View.VISIBLE);
                                        DetialsCapten.setVisibility(View.VISIBLE);
                                        Time.setVisibility(View.VISIBLE);
                                        Title.setVisibility(View.GONE);
                                        Message.setVisibility(View.GONE);

                                        ProgressBAR.setVisibility(View.GONE);
                                        // Stops any running progressBarTimer tasks at their next
                                        // tick.
                                        StopProgressBar = false;

                                        CaptenName.setText(DriverName + ",");
                                        DataCar.setText(
                                                CarColor + " - " +
                                                        CarName + ", " +
                                                        CarNumber
                                        );

                                        ShowPage1 = false;
                                        // Tells the server over the socket that the passenger is
                                        // online for this trip and driver, then starts the Page 1
                                        // countdown.
                                        sendSocketPassengerLocation();
                                        timeWating();
                                    }

                                } else if (loadLocale("Page").equals("2")) {

                                    // Page 2 setup: like Page 1 but the path text stays hidden,
                                    // the title shows, and the count-up clock comes from
                                    // watingTimeDriver.
                                    if (ShowPage2) {
                                        mMap.getUiSettings().setScrollGesturesEnabled(true);
                                        progressBar.setVisibility(View.GONE);


                                        if (!loadLocale("imageProFileCapten").equals("NULL")) {
                                            getImageDriver();
                                        }

                                        Detials.setVisibility(View.VISIBLE);
                                        DriverPath.setVisibility(View.GONE);
                                        DetialsCapten.setVisibility(View.VISIBLE);
                                        Time.setVisibility(View.VISIBLE);
                                        Title.setVisibility(View.VISIBLE);

                                        Message.setVisibility(View.GONE);


                                        ProgressBAR.setVisibility(View.GONE);
                                        StopProgressBar = false;
                                        CaptenName.setText(DriverName + ",");
                                        DataCar.setText(
                                                CarColor + " - " +
                                                        CarName + ", " +
                                                        CarNumber
                                        );

                                        ShowPage2 = false;

                                        sendSocketPassengerLocation();
                                        watingTimeDriver();
                                    }

                                    // Set on every tick while Page is "2", outside the one-shot
                                    // block; the cancel check below can overwrite it in the same
                                    // tick.
                                    Title.setText(mContext.getString(R.string.CreateOrderArrived));


                                    // && binds tighter than ||, so Status 12 matches on every tick
                                    // while Status 13 matches only while CancelledByDriver1 is
                                    // "false". Setting that flag to "true" also makes this loop
                                    // cancel itself through its tick-end check.
                                    if (Status == 12 || Status == 13 && loadLocale("CancelledByDriver1").equals("false")) {
                                        cancelorder.setVisibility(View.GONE);

                                        saveLocale("CancelledByDriver1", "true");
                                        saveLocale("GetData", "stop");
                                        messageCancelDriver.setVisibility(View.VISIBLE);
                                        Title.setText(mContext.getString(R.string.CreateOrdercancelled));
                                        TitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderTitleCancel));
                                        messageTitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderMessageCancel));
                                    }
                                } else if (loadLocale("Page").equals("3")) {
                                    // Page 3 setup: the order can no longer be cancelled, the
                                    // journey title shows and the trip clock starts.
                                    if (ShowPage3) {
                                        mMap.getUiSettings().setScrollGesturesEnabled(true);
                                        progressBar.setVisibility(View.GONE);
                                        if (!loadLocale("imageProFileCapten").equals("NULL")) {
                                            getImageDriver();
                                        }
                                        cancelorder.setVisibility(View.GONE);
                                        Detials.setVisibility(View.VISIBLE);
                                        DriverPath.setVisibility(View.GONE);
                                        DetialsCapten.setVisibility(View.VISIBLE);
                                        Time.setVisibility(View.VISIBLE);
                                        Title.setVisibility(View.VISIBLE);
                                        Message.setVisibility(View.GONE);

                                        ProgressBAR.setVisibility(View.GONE);
                                        StopProgressBar = false;

                                        Title.setText(mContext.getString(R.string.CreateOrderjourney));
                                        CaptenName.setText(DriverName + ",");
                                        DataCar.setText(
                                                CarColor + " - " +
                                                        CarName + ", " +
                                                        CarNumber
                                        );

                                        ShowPage3 = false;

                                        // The Waze button appears only when the order has a
                                        // destination, matching the "NULL" marker check in the
                                        // detail sheet.
                                        if (!(loadLocale("LocationNameEnd").equals("NULL"))) {
                                            intentwaze.setVisibility(View.VISIBLE);
                                        }

                                        sendSocketPassengerLocation();
                                        timeTrips();
                                    }
                                }


                                // Same precedence: Status 10 always matches, Status 11 only while
                                // CancelledByDriver2 is "false". Clearing ShowDataDriver idles
                                // this loop; the map is wiped and the request-another panel shows,
                                // which finshDriverOrder handles.
                                if (Status == 10 || Status == 11 && loadLocale("CancelledByDriver2").equals("false")) {
                                    saveLocale("CancelledByDriver2", "true");
                                    saveLocale("ShowDataDriver", "false");
                                    saveLocale("GetData", "stop");
                                    if (mMap != null) {
                                        mMap.clear();
                                    }
                                    if (polyline != null) {
                                        polyline.remove();
                                    }
                                    Detials.setVisibility(View.GONE);
                                    ProgressBAR.setVisibility(View.GONE);
                                    DetialsCapten.setVisibility(View.GONE);
                                    Title.setVisibility(View.VISIBLE);
                                    Title.setText(mContext.getString(R.string.CreateOrdercancelled));

                                    messageCancelDriverOrder.setVisibility(View.VISIBLE);
                                }

                                // Runs on the first tick that reaches here and turns scrolling on,
                                // so the passenger can pan away from the driver afterwards.
                                if (zoomCar) {


                                    mMap.getUiSettings().setScrollGesturesEnabled(true);
                                    // Reads the location saved just above, so it matches the
                                    // parsed locals of this tick.
                                    LatLng DriverLatLng = new LatLng(Double.parseDouble(loadLocale("Latitude")), Double.parseDouble(loadLocale("Longitude")));
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DriverLatLng, 18.5f));

                                    zoomCar = false;
                                }


                                // GoToRate guards against opening RateDriver twice, since
                                // serviceTrip may already have opened it on Status 7 and cleared
                                // the flag.
                                if (loadLocale("Page").equals("4") && loadLocale("GoToRate").equals("true")) {
                                    saveLocale("GoToRate", "false");
                                    saveLocale("GetData", "stop");
                                    saveLocale("GetServiceOrder", "stop");


                                    Intent intent = new Intent(mContext, RateDriver.class);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                        } catch (Exception e) {
                            Log.w("GetDataDriver Exception", ".........................cancel" + e);

                        }

                    }
                });

                // These checks run on the Timer thread right after posting and read flags the
                // posted UI work may not have written yet, so a stop can take effect one tick
                // later. "stop" is written to GetServiceOrder and GetData along with the cancel.
                if (loadLocale("Page").equals("4")) {
                    cancel();
                    saveLocale("GetServiceOrder", "stop");
                    saveLocale("GetData", "stop");
                } else if (loadLocale("CancelledByDriver1").equals("true")) {
                    cancel();
                    saveLocale("GetServiceOrder", "stop");
                    saveLocale("GetData", "stop");

                } else if (loadLocale("StopCallthread").equals("true")) {
                    cancel();
                    saveLocale("GetServiceOrder", "stop");
                    saveLocale("GetData", "stop");
                }


            }
        }, 1000, 1000);
    }

    /**
     * Countdown for Page 1, shown from the minutes in CounterTime1 and seconds in CounterTime2,
     * which ServiceTime counts down. It ticks once a second and cancels itself once Page is no
     * longer "1".
     */
    private void timeWating() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The computed minutes and seconds are never written back; the stored pair
                        // is what moves, and the label always shows one second below it.
                        if (loadLocale("Page").equals("1")) {
                            int
                                    minutes = Integer.valueOf(loadLocale("CounterTime1")),
                                    seconds = Integer.valueOf(loadLocale("CounterTime2"));
                            if (minutes >= 0) {
                                // The seconds wrap from 0 to 59 and borrow a minute. From 3:00 the
                                // next tick shows 2:59.
                                if (seconds > 0) {
                                    seconds -= 1;
                                } else {
                                    minutes -= 1;
                                    seconds = 59;
                                }

                            } else {
                                // Pins the stored minutes at -1 once the countdown has run out, so
                                // every later tick keeps the clock hidden.
                                saveLocale("CounterTime1", String.valueOf(-1));
                            }


                            // Single-digit parts get a leading zero: 5 minutes 7 seconds shows
                            // "05m 07s", 12 and 30 shows "12m 30s". A stored 0 and 0 borrows to -1
                            // minutes, so the clock is hidden and Message shown instead.
                            if (minutes >= 0) {

                                if (minutes >= 10) {
                                    if (seconds >= 10) {
                                        Time.setText(minutes + "m " + seconds + "s");
                                    } else {
                                        Time.setText(minutes + "m 0" + seconds + "s");
                                    }
                                } else {

                                    if (seconds >= 10) {
                                        Time.setText("0" + minutes + "m " + seconds + "s");
                                    } else {
                                        Time.setText("0" + minutes + "m 0" + seconds + "s");
                                    }

                                }
                            } else {
                                Time.setVisibility(View.GONE);
                                Message.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });
                // Checked on the Timer thread after posting; once Page leaves "1" this task ends
                // and the next page's setup starts its own clock.
                if (!loadLocale("Page").equals("1")) {
                    Log.w("Page1", ".....................cancel");
                    cancel();
                }
            }
        }, 1000, 1000);
    }


    /**
     * Count-up clock for Page 2, shown from CounterTime3 (minutes) and CounterTime4 (seconds),
     * which ServiceTimerBegin counts up. Status 10 in serviceTrip resets both to 0.
     */
    private void watingTimeDriver() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadLocale("Page").equals("2")) {
                            int minutes = Integer.valueOf(loadLocale("CounterTime3")),
                                    seconds = Integer.valueOf(loadLocale("CounterTime4"));
                            // Shows one second ahead of the stored count and carries 59 seconds
                            // into a new minute: a stored 9 and 59 shows "10m 00s".
                            if (seconds == 59) {
                                minutes += 1;
                                seconds = 0;
                            } else {
                                seconds += 1;
                            }

                            if (minutes >= 10) {

                                if (seconds >= 10) {
                                    Time.setText(minutes + "m " + seconds + "s");

                                } else {
                                    Time.setText(minutes + "m 0" + seconds + "s");
                                }
                            } else {
                                if (seconds >= 10) {
                                    Time.setText("0" + minutes + "m " + seconds + "s");

                                } else {
                                    Time.setText("0" + minutes + "m 0" + seconds + "s");
                                }


                            }
                        }
                    }
                });
                // Ends when Page leaves "2", which serviceTrip does on Status 5, 9 or 10.
                if (!loadLocale("Page").equals("2")) {
                    Log.w("Page2", ".....................cancel");
                    cancel();
                }
            }
        }, 1000, 1000);
    }


    /**
     * Count-up clock for Page 3, shown from CounterTime5 and CounterTime6, which ServiceTimerEnd
     * counts up. It uses the same rollover and padding as watingTimeDriver.
     */
    private void timeTrips() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadLocale("Page").equals("3")) {
                            int minutes = Integer.valueOf(loadLocale("CounterTime5")),
                                    seconds = Integer.valueOf(loadLocale("CounterTime6"));

                            // A stored 0 and 8 shows "00m 09s"; a stored 14 and 59 shows "15m
                            // 00s".
                            if (seconds == 59) {
                                minutes += 1;
                                seconds = 0;
                            } else {
                                seconds += 1;
                            }

                            if (minutes >= 10) {
                                if (seconds >= 10) {
                                    Time.setText(minutes + "m " + seconds + "s");
                                } else {
                                    Time.setText(minutes + "m 0" + seconds + "s");
                                }

                            } else {

                                if (seconds >= 10) {
                                    Time.setText("0" + minutes + "m " + seconds + "s");
                                } else {
                                    Time.setText("0" + minutes + "m 0" + seconds + "s");
                                }

                            }
                        }
                    }
                });


                // Ends when Page leaves "3", as when serviceTrip sets it to "4" on Status 7.
                if (!loadLocale("Page").equals("3")) {
                    Log.w("Page3", ".....................cancel");
                    cancel();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Handles "driver-available": the first argument is a JSON string with driverId, latitude and
     * longitude. It saves them, wipes the map, draws the taxi and pickup markers, and
     * Positions(true) then zooms to the driver. All work is posted to the UI thread, where map and
     * view calls must run.
     */
    private Emitter.Listener driverAvailable = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A non-String first argument throws ClassCastException, which the outer
                        // catch logs; an empty payload skips the redraw but is still logged.
                        String data = (String) args[0];
                        if (!data.isEmpty()) {
                            final JSONObject jsonObject = new JSONObject(data);

                            // This runs already on the UI thread, so runOnUiThread executes the
                            // inner runnable at once.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        int DriverID = jsonObject.getInt("driverId");
                                        double Latitude = jsonObject.getDouble("latitude");
                                        double Longitude = jsonObject.getDouble("longitude");

                                        saveLocale("DriverID", String.valueOf(DriverID));
                                        saveLocale("Latitude", String.valueOf(Latitude));
                                        saveLocale("Longitude", String.valueOf(Longitude));

                                        // Clearing removes the previous driver's markers before
                                        // the new driver is drawn, so switching drivers leaves no
                                        // stale taxi icon.
                                        if (mMap != null) {
                                            mMap.clear();
                                        }
                                        if (polyline != null) {
                                            polyline.remove();
                                        }

                                        final LatLng TaxiLatLng = new LatLng(Latitude, Longitude);

                                        double LatitudeBegin = Double.parseDouble(loadLocale("LatitudeBegin"));
                                        double LongitudeBegin = Double.parseDouble(loadLocale("LongitudeBegin"));
                                        LatLng UserLocation = new LatLng(LatitudeBegin, LongitudeBegin);

                                        MarkerOptions markerOptions2 = new MarkerOptions();
                                        markerOptions2.position(TaxiLatLng);
                                        markerOptions2.icon(bitmapDescriptor(mContext, R.drawable.taxilocation));
                                        mMap.addMarker(markerOptions2);

                                        MarkerOptions markerOptions3 = new MarkerOptions();
                                        markerOptions3.position(UserLocation);
                                        markerOptions3.icon(bitmapDescriptor(mContext, R.drawable.location2));
                                        mMap.addMarker(markerOptions3);
                                        Positions(true);


                                    } catch (Exception ignored) {
                                    }
                                }
                            });


                        }

                        Log.w("Response", "" + data);
                    } catch (Exception e) {
                        Log.w("driverAvailable ", "" + e);
                    }
                }
            });
        }
    };

    /**
     * Handles "no-driver-available": only the exact payload "noDriverAvailable" switches to the
     * no-driver message; other non-empty payloads are just logged.
     */
    private Emitter.Listener noDriverAvailable = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        String data = (String) args[0];
                        Log.w("noDriverAvailablecopy1 ", "" + data);
                        if (!data.isEmpty()) {
                            Log.w("noDriverAvailablecopy2 ", "" + data);

                            if (data.equals("noDriverAvailable")) {

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Writes "stop" values that end the order poll and
                                            // sets NoDrriver, which onCreate reads to restore this
                                            // message and which stops the order poll from
                                            // repeating it.
                                            saveLocale("GetServiceOrder", "stop");
                                            saveLocale("GetData", "stop");
                                            saveLocale("NoDrriver", "true");
                                            Title.setVisibility(View.GONE);
                                            ProgressBAR.setVisibility(View.GONE);
                                            messageCancelDriver.setVisibility(View.VISIBLE);
                                            TitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderTitleCancel2));
                                            messageTitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderMessageCancel2));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                            Log.w("Response", "" + data);
                        }
                    } catch (Exception e) {
                        Log.w("noDriverAvailable ", "" + e);
                    }
                }
            });
        }
    };


    /**
     * Handles "service-trip", the trip-progress event. It parses the status, order, driver, price,
     * distance and time, saves price, distance and driverId, then moves Page by status and posts
     * one notification per stage. Each Step flag lets its stage fire once, and Status 10 re-arms
     * them; the whole payload is then saved as ResultTrips for GetDataDriver. A missing key throws
     * before any of this and the event is dropped.
     */
    private Emitter.Listener serviceTrip = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String data = (String) args[0];
                        Log.w("serviceTrip", "" + data);
                        if (!data.isEmpty()) {
                            Log.e("tripAccept2 ", "" + data);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final JSONObject jsonData = new JSONObject(data);
                                        // Writes the shared Status field, so the order poll's next
                                        // parse may replace it.
                                        Status = jsonData.getInt("Status");
                                        final int orderId = jsonData.getInt("OrderID");
                                        int driverId = jsonData.getInt("DriverID");
                                        String driverName = jsonData.getString("DriverName");
                                        double price = jsonData.getDouble("Price");
                                        double distance = jsonData.getDouble("Distance");
                                        int timeMint = jsonData.getInt("Time");
                                        // Time is read twice: timeMint keeps the value for the
                                        // notification text, while time is decremented for the
                                        // countdown.
                                        int time = jsonData.getInt("Time");

                                        // Price and DistanceKM are saved for other screens to
                                        // read; driverId feeds sendSocketPassengerLocation and
                                        // CancelOrder.
                                        saveLocale("Price", String.valueOf(price));
                                        saveLocale("DistanceKM", String.valueOf(distance));
                                        saveLocale("driverId", String.valueOf(driverId));


                                        Log.e("create1 ", "" + loadLocale("Step1"));
                                        Log.e("create2 ", "" + loadLocale("Step2"));
                                        Log.e("create3 ", "" + loadLocale("Step3"));
                                        Log.e("create4 ", "" + loadLocale("Step4"));
                                        // Status 1 turns on the driver-data loop and starts the
                                        // Page 1 countdown one minute short with 59 seconds: Time
                                        // 5 stores CounterTime1 "4" and CounterTime2 "59". Step5
                                        // is armed so a later Status 10 can reset the order.
                                        if (Status == 1 && loadLocale("Step1").equals("true")) {
                                            saveLocale("ShowDataDriver", "true");
                                            saveLocale("Step1", "false");
                                            saveLocale("CounterTime1", String.valueOf(time -= 1));
                                            saveLocale("CounterTime2", String.valueOf(59));
                                            saveLocale("Step5", "true");
                                            Notifications.showNotification(
                                                    mContext,
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.CreateOrderDriver),
                                                    driverName + ", " +
                                                            mContext.getString(R.string.CreateOrderdriver) + " " +
                                                            timeMint + " " +
                                                            mContext.getString(R.string.CreateOrderminutes) + " ",
                                                    orderId);
                                            // Page is written after the notification, and
                                            // GetDataDriver acts on it at its next tick.
                                            saveLocale("Page", String.valueOf(1));

                                        } else if (Status == 3 && loadLocale("Step2").equals("true")) {

                                            // Status 3 moves to Page 2 once per Step2, which
                                            // switches the clock from the countdown to the
                                            // count-up.
                                            saveLocale("Step2", "false");

                                            Notifications.showNotification(mContext,
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.AllName7),
                                                    orderId + 1);
                                            saveLocale("Page", String.valueOf(2));
                                        } else if (Status == 5 && loadLocale("Step3").equals("true")) {
                                            saveLocale("Step3", "false");
                                            Notifications.showNotification(mContext,
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.AllName8),
                                                    orderId + 2);

                                            saveLocale("Page", String.valueOf(3));
                                        } else if (Status == 7 && loadLocale("Step4").equals("true")) {
                                            saveLocale("Step4", "false");

                                            Notifications.showNotification(mContext,
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.AllName9),
                                                    orderId + 3);

                                            // Page "4" and StopCallthread both make GetDataDriver
                                            // cancel itself at its next tick.
                                            saveLocale("Page", String.valueOf(4));
                                            saveLocale("StopCallthread", "true");

                                            // RateDriver opens here only if GetDataDriver has not
                                            // already taken GoToRate; this path does not finish
                                            // this screen.
                                            if (loadLocale("GoToRate").equals("true")) {
                                                saveLocale("GoToRate", "false");
                                                Intent intent = new Intent(mContext, RateDriver.class);
                                                startActivity(intent);
                                            }
                                        } else if (Status == 9) {
                                            saveLocale("Page", String.valueOf(0));
                                        } else if (Status == 10 && loadLocale("Step5").equals("true")) {

                                            // Status 10 after a driver was assigned, guarded by
                                            // Step5, resets the order for a new driver: Step flags
                                            // re-armed, Page "0", both count-up clocks zeroed,
                                            // cancel and no-driver flags cleared and GoToRate
                                            // allowed again.
                                            saveLocale("Step5", "false");

                                            saveLocale("Step1", "true");
                                            saveLocale("Step2", "true");
                                            saveLocale("Step3", "true");
                                            saveLocale("Step4", "true");
                                            saveLocale("Step6", "true");

                                            Notifications.showNotification(mContext,
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.CreateOrderTitleCancel),
                                                    mContext.getString(R.string.CreateOrderMessageCancelDriver),
                                                    orderId + 4);
                                            saveLocale("Page", String.valueOf(0));

                                            // Zeroed so the next driver's Page 2 and Page 3 clocks
                                            // count up from 0:00.
                                            saveLocale("CounterTime3", String.valueOf(0));
                                            saveLocale("CounterTime4", String.valueOf(0));

                                            saveLocale("CounterTime5", String.valueOf(0));
                                            saveLocale("CounterTime6", String.valueOf(0));

                                            saveLocale("AccessDriver", "true");
                                            saveLocale("NoDrriver", "false");
                                            saveLocale("CancelledByDriver1", "false");
                                            saveLocale("CancelledByDriver2", "false");
                                            saveLocale("GoToRate", "true");

                                        } else if (Status == 12 && loadLocale("Step6").equals("true")) {
                                            saveLocale("Step6", "false");
                                            Notifications.showNotification(mContext,
                                                    mContext.getString(R.string.app_name),
                                                    mContext.getString(R.string.CreateOrderTitleCancel),
                                                    mContext.getString(R.string.CreateOrderMessageCancel),
                                                    orderId + 5);

                                        }

                                        // Saved after the branch whatever the status, so
                                        // GetDataDriver always reads the latest payload; a parse
                                        // failure above skips this save as well.
                                        saveLocale("ResultTrips", "" + data);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });


                        }
                    } catch (Exception e) {
                        Log.w("noDriverAvailable ", "" + e);
                    }
                }
            });
        }
    };

    /**
     * Handles "location-driver-trip", the driver's live position during the trip, drawing it on
     * the shared throttle.
     */
    private Emitter.Listener locationDriverTrip = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String data = (String) args[0];
                        if (!data.isEmpty()) {
                            final JSONObject jsonObject = new JSONObject(data);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Unlike the order poll, this listener does not save the
                                        // position, so Latitude and Longitude keep the value last
                                        // saved by a poll or driver-data tick.
                                        double Latitude = jsonObject.getDouble("latitude");
                                        double Longitude = jsonObject.getDouble("longitude");

                                        // redraw the driver marker only on every fourth update
                                        if (Counter == 3) {
                                            if (mMap != null) {
                                                mMap.clear();
                                            }
                                            if (polyline != null) {
                                                polyline.remove();
                                            }
                                            Counter = 0;

                                            final LatLng TaxiLatLng = new LatLng(Latitude, Longitude);

                                            MarkerOptions markerOptions2 = new MarkerOptions();
                                            markerOptions2.position(TaxiLatLng);
                                            markerOptions2.icon(bitmapDescriptor(mContext, R.drawable.taxilocation));
                                            mMap.addMarker(markerOptions2);
                                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(TaxiLatLng, 17.5f));
                                        } else {
                                            Counter++;
                                        }

                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("driverAvailable ", "" + e);
                    }
                }
            });
        }
    };

    /**
     * Attaches this screen's four listeners to Begin.mSocket and then connects it; onDestroy
     * detaches the same listener objects, which is why they are held in fields, as off needs the
     * same reference.
     */
    private void connectSocket() {
        try {
            Begin.mSocket.on("driver-available", driverAvailable);
            Begin.mSocket.on("no-driver-available", noDriverAvailable);
            Begin.mSocket.on("location-driver-trip", locationDriverTrip);

            Begin.mSocket.on("service-trip", serviceTrip);


            // A failure attaching or connecting is only logged, so the screen carries on with the
            // timer polls alone.
            Begin.mSocket.connect();

        } catch (Exception e) {
            Log.w("ExceptionConnect ", "" + e);

        }

    }

    // The socket outlives this screen, so only this screen's listeners and polls go.
    @Override
    protected void onDestroy() {
        // Timer.cancel drops every task still scheduled on it, including polls that never
        // cancelled themselves; the Timer accepts no new tasks afterwards.
        timer.cancel();
        try {
            // Removes only this screen's listener objects, so other listeners on the same events
            // stay attached.
            Begin.mSocket.off("driver-available", driverAvailable);
            Begin.mSocket.off("no-driver-available", noDriverAvailable);
            Begin.mSocket.off("location-driver-trip", locationDriverTrip);
            Begin.mSocket.off("service-trip", serviceTrip);
        } catch (Exception e) {
            Log.w("ExceptionConnect ", "" + e);
        }
        super.onDestroy();
    }

    /**
     * Emits a "Passenger" event carrying the customer id, functionName "NULL" and statusApp
     * "offLine"; the payload goes as a JSON string, not as an object.
     */
    public void sendSocketPassenger() {
        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("passengerId", loadLocale("CustomerID"));

            jsonData.put("functionName", "NULL");
            jsonData.put("statusApp", "offLine");

            Begin.mSocket.emit("Passenger", jsonData.toString());
        } catch (Exception e) {
            Log.w("Exception ", "" + e);
        }
    }

    /**
     * Emits "Passenger" with functionName "locationDriver", statusApp "onLine" and the saved
     * OrderID and driverId; GetDataDriver calls it once per page setup.
     */
    public void sendSocketPassengerLocation() {
        try {


            JSONObject jsonData = new JSONObject();
            jsonData.put("passengerId", loadLocale("CustomerID"));
            jsonData.put("functionName", "locationDriver");
            jsonData.put("statusApp", "onLine");
            jsonData.put("tripId", loadLocale("OrderID"));
            jsonData.put("driverId", loadLocale("driverId"));

            Begin.mSocket.emit("Passenger", jsonData.toString());
        } catch (Exception e) {
            Log.w("Exception ", "" + e);
        }
    }


    /**
     * Loads the driver photo from the URL saved as imageProFileCapten into profile, keeping the
     * image hidden behind the spinner until Glide delivers it.
     */
    private void getImageDriver() {

        try {

            // Clearing Glide's memory cache first stops a photo held from an earlier load from
            // being shown for this one.
            Glide.get(mContext).clearMemory();
            profile.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            Glide.with(mContext).load(loadLocale("imageProFileCapten"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e("onLoadFailed ", " " + e);
                            // Returning false lets Glide handle the failure on the target as
                            // usual; the spinner stays visible because only the success path hides
                            // it.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Swaps the spinner for the photo; returning false lets Glide set the
                            // drawable on profile itself.
                            progressBar.setVisibility(View.GONE);
                            profile.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(profile);
        } catch (Exception e) {
            Log.w("ExceptionImageDriver", "" + e);
        }

    }

    /**
     * With true, adds a pickup marker and moves the camera to the saved driver position at zoom
     * 16.5, without a driver marker, which each caller draws itself. With false, adds pickup and
     * destination markers and leaves the camera where it is.
     */
    private void Positions(boolean Driver) {
        if (Driver) {
            double
                    LatitudeBegin = Double.parseDouble(loadLocale("LatitudeBegin")),
                    LongitudeBegin = Double.parseDouble(loadLocale("LongitudeBegin")),

                    Latitude = Double.parseDouble(loadLocale("Latitude")),
                    Longitude = Double.parseDouble(loadLocale("Longitude"));


            LatLng BeginLatLng = new LatLng(LatitudeBegin, LongitudeBegin);
            LatLng DriverLatLng = new LatLng(Latitude, Longitude);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(BeginLatLng);
            markerOptions.icon(bitmapDescriptor(mContext, R.drawable.location2));
            mMap.addMarker(markerOptions);
            // The camera centers on the driver, not the pickup point, so the passenger sees the
            // approaching taxi.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DriverLatLng, 16.5f));

        } else {
            // Every begin and end coordinate must be saved as a number; parseDouble throws
            // otherwise.
            double
                    LatitudeBegin = Double.parseDouble(loadLocale("LatitudeBegin")),
                    LongitudeBegin = Double.parseDouble(loadLocale("LongitudeBegin")),

                    LatitudeEnd = Double.parseDouble(loadLocale("LatitudeEnd")),
                    LongitudeEnd = Double.parseDouble(loadLocale("LongitudeEnd"));


            LatLng BeginLatLng = new LatLng(LatitudeBegin, LongitudeBegin);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(BeginLatLng);
            markerOptions.icon(bitmapDescriptor(mContext, R.drawable.location2));
            mMap.addMarker(markerOptions);

            LatLng EndLatLng = new LatLng(LatitudeEnd, LongitudeEnd);
            MarkerOptions markerOptions3 = new MarkerOptions();
            markerOptions3.position(EndLatLng);
            markerOptions3.icon(bitmapDescriptor(mContext, R.drawable.location4));
            mMap.addMarker(markerOptions3);
        }

    }


    /**
     * Animates the three dots once a second: frame 0 gives dot 1 the progressbar3 background,
     * frame 1 dot 2, frame 2 dot 3, then back to frame 0. Each call schedules its own task, and
     * all of them share the frame counter and stop together when StopProgressBar turns false.
     */
    private void progressBarTimer() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countProgressBar == 0) {
                            ProgressBar1.setBackgroundResource(R.drawable.progressbar3);

                            ProgressBar2.setBackgroundResource(R.drawable.progressbar1);


                            ProgressBar3.setBackgroundResource(R.drawable.progressbar1);
                            countProgressBar++;
                        } else if (countProgressBar == 1) {
                            ProgressBar1.setBackgroundResource(R.drawable.progressbar2);

                            ProgressBar2.setBackgroundResource(R.drawable.progressbar3);


                            ProgressBar3.setBackgroundResource(R.drawable.progressbar1);

                            countProgressBar++;

                        } else if (countProgressBar == 2) {
                            ProgressBar1.setBackgroundResource(R.drawable.progressbar1);

                            ProgressBar2.setBackgroundResource(R.drawable.progressbar2);


                            ProgressBar3.setBackgroundResource(R.drawable.progressbar3);

                            countProgressBar = 0;
                        }
                    }
                });

                // Read on the Timer thread, so a false written on the UI thread ends the task at
                // its next tick, up to a second later, after which one more frame may still be
                // posted.
                if (!StopProgressBar) {
                    cancel();
                }
            }

        }, 1000, 1000);
    }

    /**
     * Sends a form POST to cancelTrip with the customer, trip, driver and token under a progress
     * dialog. A body other than "-1" resets the order flags and returns to MainActivity; "-1" or a
     * network error shows a dialog whose positive button calls CancelOrder again and whose
     * negative button keeps the screen.
     */
    private void CancelOrder() {
        try {
            final ProgressDialog progressDialogs = new ProgressDialog(mContext);
            progressDialogs.setMessage("  " + mContext.getString(R.string.AllName34) + "  ");
            // Not cancellable, so the passenger cannot act on the screen until the response or
            // error listener dismisses it.
            progressDialogs.setCancelable(false);
            progressDialogs.show();

            // The endpoint is built from ApiCall.ipAddress plus the cancelTrip path.
            final String url = ApiCall.ipAddress + "cancelTrip";
            // Uses the app-wide Volley queue from VolleySingleton instead of a queue per request.
            final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialogs.dismiss();
                            requestQueue.cancelAll(mContext);

                            // Only the literal "-1" body counts as a failed cancel; any other body
                            // is taken as success.
                            if (!response.equals("-1")) {


                                // Resets Page to "0" and writes the "stop" values so the polls
                                // end, then opens MainActivity and closes this screen.
                                saveLocale("Positions", "false");

                                saveLocale("StartServiceTrips", "false");
                                saveLocale("Page", String.valueOf(0));
                                saveLocale("GetServiceOrder", "stop");
                                saveLocale("GetData", "stop");
                                saveLocale("Wating1", "false");
                                saveLocale("Wating2", "false");
                                Log.w("stop", "....................stop.............stop....................................... stop9");
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // A refused cancel keeps this screen open; retrying sends a fresh
                                // request with a new progress dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(mContext.getString(R.string.AllName10));
                                builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        CancelOrder();


                                    }
                                }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The progress dialog is dismissed before the retry dialog so the two
                            // never stack.
                            progressDialogs.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(mContext.getString(R.string.AllName10));
                            builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    CancelOrder();


                                }
                            }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();

                        }
                    }
            ) {
                // Form fields for the POST body; the token goes both as the "tocken" field and as
                // the Authorization header.
                @Override
                protected Map getParams() {
                    Map params = new HashMap();
                    params.put("passengerId", loadLocale("CustomerID"));
                    params.put("tripId", loadLocale("OrderID"));
                    params.put("driverId", loadLocale("driverId"));
                    params.put("tocken", loadLocale("tocken"));


                    return params;
                }

                // Sends the saved token unchanged as the Authorization value.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("Authorization", loadLocale("tocken"));
                    return params;
                }
            };

            // A 30-second first timeout with Volley's default retry count and backoff multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);


        } catch (final Exception | OutOfMemoryError ignored) {

        }


    }

    /**
     * Map markers take bitmaps, so the drawable is drawn at its intrinsic size onto an ARGB_8888
     * bitmap that becomes the marker icon. The drawable needs a positive intrinsic width and
     * height for createBitmap.
     */
    private BitmapDescriptor bitmapDescriptor(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // draw paints only inside the bounds, so they are set to the full intrinsic size first.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        // A new bitmap is created on every call, even for an icon already drawn before.
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    // each key is stored in its own preferences file named after the key
    public void saveLocale(String key, String value) {
        SharedPreferences preferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously before returning, so a flag saved here survives even
        // if the process ends right after.
        editor.commit();
    }

    /**
     * Reads from the same per-key file that saveLocale writes; a key never saved reads as an empty
     * string.
     */
    public String loadLocale(String key) {
        SharedPreferences preferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Back does nothing, so the screen is left only through finish() in the button, rating and
     * cancel paths.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The layout-direction API needs API 17; below that the layout keeps its default direction.
     */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

    }

    /**
     * True whenever any network is active; it says nothing about whether the server can be
     * reached.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
