/*
 * Shows the summary of a taxi order and places it. Pickup, destination, car type and fare are read
 * from per-key shared preferences. When a destination is set, a driving route is fetched from the
 * Directions service to price the trip by distance, and the order is then posted to the backend
 * with Volley. After a successful post the screen keeps a spinner up and waits on the shared
 * Socket.IO connection: driver-available opens CreateOrders, and no-driver-available shows a
 * message. Timer tasks on one Timer alternate the fare text and poll for the route cost, stopped
 * by runer1 and runer2. stopOnClick blocks other taps while an order is in flight, and cancel
 * turns the back button into the cancel-trip dialog.
 */
package com.dorlabex.sd.passenger.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Info;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.emitter.Emitter;
import com.google.android.gms.maps.model.LatLng;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.GsonRequest;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.ServiceTimeCancel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OrderData extends AppCompatActivity {

    //------------------ Start Connect Socket --------------------------------------------------
    private Emitter.Listener driverAvailable = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO delivers events on its own thread, so the handling is posted to the UI
            // thread. The nested mActivity.runOnUiThread inside then runs at once, because
            // Activity.runOnUiThread executes immediately when it is already called on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload must be a String of JSON. Any other type throws
                        // ClassCastException, which the outer catch only logs, and an empty string
                        // is ignored.
                        final String Response = (String) args[0];
                        Log.w("driverAvailable1 ", "" + Response);
                        if (!Response.isEmpty()) {
                            Log.w("driverAvailable2 ", "" + Response);
                            Log.w("driverAvailable3 ", "" + new JSONObject(Response));
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The payload must carry an integer driverId. Without it
                                        // getInt throws, and the silent catch drops the whole
                                        // event before any preference is written.
                                        int driverId = new JSONObject(Response).getInt("driverId");
                                        // Stores the driver id that CancelOrder later sends and
                                        // keeps the full payload under ConfirmDataDriver, then
                                        // sets the flag keys that the following trip screens read.
                                        saveLocale("driverId", String.valueOf(driverId));
                                        saveLocale("ConfirmDataDriver", Response);
                                        saveLocale("AccessDriver", "false");
                                        saveLocale("ShowMessageNo", "false");
                                        saveLocale("PathDriverLine", "true");
                                        saveLocale("ShowDataDriver", "false");
                                        saveLocale("FinshTime", "true");
                                        saveLocale("ResultSocket1", "null");
                                        // loadpage is set to false only by a successful
                                        // CreateOrder and is flipped to true here, so repeated
                                        // driver-available events open CreateOrders once per
                                        // order. A missing key reads as an empty string and opens
                                        // nothing.
                                        if (loadLocale("loadpage").equals("false")) {
                                            saveLocale("loadpage", "true");
                                            Intent intent = new Intent(OrderData.this, CreateOrders.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.w("driverAvailable ", "" + e);
                    }
                }
            });
        }
    };
    /**
     * Only the exact payload noDriverAvailable changes the screen. Any other non-empty payload is
     * just logged, and a failed cast is caught and logged as well.
     */
    private Emitter.Listener noDriverAvailable = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String Response = (String) args[0];
                        Log.w("noDriverAvailable1 ", "" + Response);
                        if (!Response.isEmpty()) {
                            Log.w("noDriverAvailable2 ", "" + Response);
                            if (Response.equals("noDriverAvailable")) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Swaps in the no-driver title and message and hides
                                            // both spinner layers. Clearing cancel means back no
                                            // longer offers the cancel-trip dialog, while
                                            // stopOnClick stays set until finshDriver is tapped.
                                            TitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderTitleCancel2));
                                            messageTitleMessageCancelDriver.setText(mContext.getString(R.string.CreateOrderMessageCancel2));
                                            messageCancelDriver.setVisibility(View.VISIBLE);
                                            mRelativeLayout.setVisibility(View.GONE);
                                            LinearLayouts.setVisibility(View.GONE);
                                            cancel = false;
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                            Log.w("Response", "" + Response);
                        }
                    } catch (Exception e) {
                        Log.w("noDriverAvailable ", "" + e);
                    }
                }
            });
        }
    };
    //----------------------------- Stop Socket -----------------------------------------------
    boolean cancel = false;
    /**
     * True until a Directions response has priced the trip. The success listener clears it, which
     * stops waitForCost from sending more route requests and makes later responses be ignored.
     */
    boolean FlagDistance2 = true;
    /**
     * Only runer2 has an initializer, so runer1 starts false. runer1 keeps alternatePriceText
     * alive and runer2 keeps the waitForCost poll alive. Each timer task cancels itself on the
     * first tick that finds its flag false.
     */
    boolean runer1, runer2 = true;
    /**
     * Set while an order is being placed. Every navigation, clear, order and promo handler checks
     * it, so a tap cannot leave the screen or change the order mid-request. It is cleared on a
     * failed post or by finshDriver.
     */
    boolean stopOnClick = false;
    /**
     * Tick counter shared by every alternatePriceText task; its parity picks which of the two
     * texts is shown.
     */
    int Count = 0;
    Activity mActivity;
    /**
     * Set when the order goes through waitForCost(true), which shows the spinner itself, so
     * CreateOrder skips doing it again. A successful post clears it.
     */
    boolean progressShown;
    RelativeLayout mRelativeLayout;
    ProgressBar mProgressbar;
    LinearLayout LinearLayouts;
    Button tempButton;
    String distance;
    String time;
    Context mContext;
    LatLng origin, dest;
    ArrayList<LatLng> MarkerPoints;
    public static boolean Flag;
    public static boolean resultFlag;
    public static boolean threadRun;
    LinearLayout promo;
    EditText promoCode;
    TextView errorPromo;
    //----------------------------- Start Volley ----------------------------------------------
    int timeOutVolley = 30 * 1000;
    //----------------------------- End Volley ------------------------------------------------ 
    int[] taxiImage = {
            R.drawable.economy4, R.drawable.saloon2,
            R.drawable.prestige2, R.drawable.van2,
            R.drawable.economy6, R.drawable.hilux2};
    /**
     * Holds the directions endpoint with the origin query already opened, so getUrl only appends
     * the coordinate pairs, the destination and the key.
     */
    private String DIRECTION_API = ApiCall.directions + "?origin=";
    //-----------------------------  Start Main ------------------------------------------------
    LinearLayout Relative;
    LinearLayout linear;
    LinearLayout DataCancel;
    TextView BeginLocation, EndLocationName;
    TextView EndLocations;
    TextView TaxiName, TaxiName2;
    TextView Rang;
    TextView CancelOrder;
    TextView Time;
    ImageView Taxiimage;
    ImageView Payment;
    TextView Noting;
    Button createorder;
    Button Cancels;
    Button onCancels;
    LinearLayout BackCancel;
    LinearLayout messageCancelDriver;
    LinearLayout Linears;
    Button finshDriver;
    TextView TitleMessageCancelDriver;
    TextView messageTitleMessageCancelDriver;
    LinearLayout Cancel;
    ImageView Back;
    ImageView imageViewAdd;
    //-----------------------------  End Main -------------------------------------------------

    //-----------------------------  Connect route------------------------------------------------
    public int MY_SOCKET_TIMEOUT_MS = 15000;
    // Runs the alternatePriceText and waitForCost polls of this screen; cancelled in onDestroy.
    Timer timer = new Timer();
    //------------------------- Start onCreate Method ----------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_data);
        // Both fields are this activity. They must be set before the first loadLocale call,
        // because every preference file is opened through mContext.
        mContext = this;
        mActivity = this;

        // A rotation would otherwise recreate the activity, rerunning onCreate with its timer
        // tasks, socket registration and preference resets.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Here is the code to change to dark status bar icons when status bar color is white or anything close to white
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        // Forces a right-to-left layout on the whole window regardless of the device locale.
        forceRTLIfSupported();

        Relative = (LinearLayout) findViewById(R.id.Relative);
        linear = (LinearLayout) findViewById(R.id.Linear);
        DataCancel = (LinearLayout) findViewById(R.id.DataCancel);
        BeginLocation = (TextView) findViewById(R.id.BeginLocation);
        EndLocationName = (TextView) findViewById(R.id.EndLocationName);
        EndLocations = (TextView) findViewById(R.id.EndLocation);
        TaxiName = (TextView) findViewById(R.id.TaxiName);
        TaxiName2 = (TextView) findViewById(R.id.TaxiName2);
        Rang = (TextView) findViewById(R.id.Rang);
        CancelOrder = (TextView) findViewById(R.id.CancelOrder);
        Time = (TextView) findViewById(R.id.Time);
        Noting = (TextView) findViewById(R.id.Noting);
        Taxiimage = (ImageView) findViewById(R.id.TaxiImage);
        Payment = (ImageView) findViewById(R.id.Payment);
        Cancel = (LinearLayout) findViewById(R.id.Cancel);
        imageViewAdd = (ImageView) findViewById(R.id.imageViewAdd);
        Back = (ImageView) findViewById(R.id.Back);
        createorder = (Button) findViewById(R.id.CreateOrder);
        Cancels = (Button) findViewById(R.id.Cancels);
        onCancels = (Button) findViewById(R.id.onCancels);
        LinearLayouts = (LinearLayout) findViewById(R.id.LinearLayouts);
        BackCancel = (LinearLayout) findViewById(R.id.BackCancel);
        messageCancelDriver = (LinearLayout) findViewById(R.id.messageCancelDriver);
        Linears = (LinearLayout) findViewById(R.id.Linears);
        finshDriver = (Button) findViewById(R.id.finshDriver);
        TitleMessageCancelDriver = (TextView) findViewById(R.id.TitleMessageCancelDriver);
        messageTitleMessageCancelDriver = (TextView) findViewById(R.id.messageTitleMessageCancelDriver);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.mRelativeLayout);
        mProgressbar = (ProgressBar) findViewById(R.id.circularProgressbar);
        tempButton = (Button) findViewById(R.id.tempButton);

        BeginLocation.setText(loadLocale("LocationNameBegin"));

        // Everything belonging to later states starts hidden: the spinner layers, the cancel
        // confirmation, the no-driver message, the note and tempButton, which stands in for the
        // order button while a route cost is being fetched.
        mRelativeLayout.setVisibility(View.GONE);
        LinearLayouts.setVisibility(View.GONE);
        EndLocationName.setVisibility(View.GONE);
        DataCancel.setVisibility(View.GONE);
        BackCancel.setVisibility(View.GONE);
        Noting.setVisibility(View.GONE);
        messageCancelDriver.setVisibility(View.GONE);
        tempButton.setVisibility(View.GONE);

        // ProgressBar true lets the first spinner display start its animation thread. The driverId
        // of 0 is what CancelOrder sends if the trip is cancelled before a driver is assigned.
        saveLocale("ProgressBar", "true");
        saveLocale("driverId", String.valueOf(0));

        // Dismisses the no-driver message, restarts the fare alternation and unlocks the other
        // buttons, so the user can order again from this screen.
        finshDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageCancelDriver.setVisibility(View.GONE);
                runer1 = true;
                alternatePriceText();
                stopOnClick = false;
            }
        });

        EndLocations.setText(mContext.getString(R.string.OrderDataAdd2));
        Relative.setVisibility(View.GONE);

        // onClicked true allows an order without any destination (see the order button's check),
        // so the add-destination row is hidden.
        if (loadLocale("onClicked").equals("true"))
            linear.setVisibility(View.GONE);

        // Only the first six types have a picture; a later one shows none, as in ShowTaxi.
        int position = Integer.valueOf(loadLocale("position"));
        Taxiimage.setImageResource(position < taxiImage.length ? taxiImage[position] : 0);
        TaxiName.setText(loadLocale("TaxiName"));
        TaxiName2.setText(loadLocale("TaxiName"));
        // PageLocation 2 together with startTimerCost true is the case where the route price is
        // still unknown. The order button is swapped for tempButton, and waitForCost(false)
        // fetches the price without placing an order; the success listener swaps the buttons back.
        if (loadLocale("PageLocation").equals("2")) {
            if (loadLocale("startTimerCost").equals("true")) {
                Log.w("startTimerCost", ".......................true");
                createorder.setVisibility(View.GONE);
                tempButton.setVisibility(View.VISIBLE);
                runer2 = true;
                waitForCost(false);
            } else {
                Log.w("startTimerCost", ".......................false");
            }
        }

        // DataOrder fills the fare line and note from stored values. A stored LocationNameEnd
        // other than NULL then switches the view from the add-destination row to the destination
        // name.
        DataOrder();
        if (!loadLocale("LocationNameEnd").equals("NULL")) {
            Relative.setVisibility(View.VISIBLE);
            imageViewAdd.setVisibility(View.GONE);
            EndLocationName.setVisibility(View.VISIBLE);
            linear.setVisibility(View.GONE);
            EndLocationName.setText(loadLocale("LocationNameEnd"));
        }

        // Leaving to pick a destination stops the fare alternation and sets startTimerCost, so the
        // next OrderData fetches a route price if PageLocation is 2 by then.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stopOnClick) {
                    runer1 = false;
                    saveLocale("startTimerCost", "true");
                    Intent intent = new Intent(mContext, EndLocation.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Same navigation as the add-destination row, reached by tapping the destination name
        // already shown.
        EndLocationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stopOnClick) {
                    runer1 = false;
                    saveLocale("startTimerCost", "true");
                    Intent intent = new Intent(mContext, EndLocation.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Both the empty note row and the shown note open AddNoting with Class set to OrderData.
        // This screen finishes, so its timer and socket listeners are released in onDestroy.
        Linears.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stopOnClick) {
                    runer1 = false;
                    saveLocale("Class", "OrderData");
                    Intent intent = new Intent(mContext, AddNoting.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        Noting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stopOnClick) {
                    runer1 = false;
                    saveLocale("Class", "OrderData");
                    Intent intent = new Intent(mContext, AddNoting.class);
                    startActivity(intent);
                    finish();

                }
            }
        });

        Taxiimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stopOnClick) {
                    runer1 = false;
                    Intent intent = new Intent(mContext, DetialsCar.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Returns to the no-destination state. CostPath is first zeroed and then set to RangTaxi,
        // so the stored fare ends as the car's base fare. FlagDistance true makes the next
        // DataOrder show that base fare without alternation.
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stopOnClick) {
                    Relative.setVisibility(View.GONE);
                    EndLocations.setText(mContext.getString(R.string.OrderDataAdd2));
                    EndLocationName.setVisibility(View.GONE);
                    linear.setVisibility(View.VISIBLE);
                    imageViewAdd.setVisibility(View.VISIBLE);
                    saveLocale("LocationNameEnd", "NULL");
                    saveLocale("Distance", "0");
                    saveLocale("CostPath", "0");
                    saveLocale("PageLocation", String.valueOf(0));
                    saveLocale("LatitudeEnd", String.valueOf(0));
                    saveLocale("LongitudeEnd", String.valueOf(0));
                    saveLocale("FlagDistance", "true");
                    Flag = false;
                    saveLocale("CostPath", loadLocale("RangTaxi"));
                }
            }
        });

        // intentSERVICES is written before the stopOnClick check, so it is stored even on a tap
        // that is ignored while an order is in flight.
        createorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocale("intentSERVICES", "true");
                if (!stopOnClick) {
                    // An order needs either onClicked true or a stored destination. PageLocation 0
                    // or 1 posts at once. PageLocation 2 first needs the route cost, which
                    // waitForCost fetches before posting. Any other value does nothing and leaves
                    // stopOnClick unchanged.
                    if (loadLocale("onClicked").equals("true") || !loadLocale("LocationNameEnd").equals("NULL")) {
                        if (loadLocale("PageLocation").equals("0") || loadLocale("PageLocation").equals("1")) {
                            Flag = false;
                            runer1 = false;
                            stopOnClick = true;

                            CreateOrder();
                        } else if (loadLocale("PageLocation").equals("2")) {
                            progressShown = true;
                            stopOnClick = true;
                            waitForCost(true);
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.AllName30), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Resets the destination keys like the clear button. It then returns to ShowTaxi for an
        // onClicked trip, or to EndLocation otherwise with startTimerCost set, and finishes.
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stopOnClick) {
                    runer1 = false;
                    Flag = false;
                    saveLocale("LocationNameEnd", "NULL");
                    saveLocale("Distance", "0");
                    saveLocale("CostPath", "0");
                    saveLocale("PageLocation", String.valueOf(0));
                    saveLocale("LatitudeEnd", String.valueOf(0));
                    saveLocale("LongitudeEnd", String.valueOf(0));
                    saveLocale("FlagDistance", "true");
                    if (loadLocale("onClicked").equals("true")) {
                        Intent intent = new Intent(mContext, ShowTaxi.class);
                        startActivity(intent);
                    } else {
                        saveLocale("startTimerCost", "true");
                        Intent intent = new Intent(mContext, EndLocation.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });

        // Only shows the confirmation layers. Cancels hides them and sends the cancellation, and
        // onCancels just hides them again.
        CancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCancel.setVisibility(View.VISIBLE);
                BackCancel.setVisibility(View.VISIBLE);
            }
        });

        Cancels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCancel.setVisibility(View.GONE);
                BackCancel.setVisibility(View.GONE);
                CancelOrder();
            }
        });

        onCancels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCancel.setVisibility(View.GONE);
                BackCancel.setVisibility(View.GONE);
            }
        });

        saveLocale("FinshTime", "false");

        promo = (LinearLayout) findViewById(R.id.promo);
        promoCode = (EditText) findViewById(R.id.promoCode);
        errorPromo = (TextView) findViewById(R.id.errorPromo);
        promo.setVisibility(View.GONE);
        errorPromo.setVisibility(View.GONE);

        // Applies a percentage discount to CostPath only when the typed code equals the stored
        // promoCode and promoStatus is true. usePromo is then stored as false, so Payment refuses
        // to open the panel a second time.
        findViewById(R.id.usePromo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!promoCode.getText().toString().isEmpty()) {
                    if (loadLocale("promoStatus").equals("true")) {
                        if (promoCode.getText().toString().equals(loadLocale("promoCode"))) {
                            float cPath = Float.valueOf(loadLocale("CostPath"));
                            // The multiplication happens in float, so the division keeps
                            // fractions. Example: CostPath 250 and promoCost 20 give 250 * 20 /
                            // 100 = 50.0, and 200.0 is stored as the new CostPath.
                            float rPath = (cPath * Integer.valueOf(loadLocale("promoCost")) / 100);
                            rPath = cPath - rPath;
                            saveLocale("CostPath", String.valueOf(rPath));
                            saveLocale("usePromo", "false");
                            promo.setVisibility(View.GONE);
                        } else {
                            errorPromo.setVisibility(View.VISIBLE);
                            Log.e("promoCode", "Error");
                        }
                    } else {
                        errorPromo.setVisibility(View.VISIBLE);
                        Log.e("status", "false");
                    }
                } else {
                    promoCode.setError("");
                }
            }
        });

        findViewById(R.id.cancelPromo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promo.setVisibility(View.GONE);
            }
        });

        // The promo panel opens only while usePromo is true and onClicked is false. Each other
        // case shows a toast instead, and an in-flight order ignores the tap.
        Payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stopOnClick) {
                    if (loadLocale("usePromo").equals("true")) {
                        if (loadLocale("onClicked").equals("false")) {
                            errorPromo.setVisibility(View.GONE);
                            promo.setVisibility(View.VISIBLE);
                            promoCode.setText("");
                        } else {
                            Toast.makeText(mContext, "لا يمكن إستخدام الرمز في الرحلة المفتوحة", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "عفواً تم إستخدام الرمز", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Listeners are registered before the passenger message is emitted and stay registered
        // until onDestroy, because a driver event can arrive at any time after CreateOrder
        // succeeds.
        connectSocket();
        sendSocketPassenger();

    }
    //------------------------- End onCreate Method ----------------------------------

    // The socket outlives this screen: a closed one stops listening, so it cannot take the next order's driver.
    @Override
    protected void onDestroy() {
        // Cancelling the shared Timer ends every fare and cost task at once. off removes these two
        // listener instances only, so other listeners on the same events stay attached.
        timer.cancel();
        try {
            Begin.mSocket.off("driver-available", driverAvailable);
            Begin.mSocket.off("no-driver-available", noDriverAvailable);
        } catch (Exception e) {
            Log.w("ExceptionConnect ", "" + e);
        }
        super.onDestroy();
    }

    //------------------------- Start onBackPressed Method ---------------------------
    @Override
    public void onBackPressed() {
        // After a successful order cancel is true, so back opens the cancel-trip confirmation
        // instead of leaving. Before that, it resets the destination and leaves the same way as
        // the Back icon.
        if (cancel) {
            DataCancel.setVisibility(View.VISIBLE);
            BackCancel.setVisibility(View.VISIBLE);
        } else {
            Relative.setVisibility(View.GONE);
            EndLocations.setText(mContext.getString(R.string.OrderDataAdd2));
            imageViewAdd.setVisibility(View.VISIBLE);
            Flag = false;
            saveLocale("LocationNameEnd", "NULL");
            saveLocale("Distance", "0");
            saveLocale("CostPath", "0");
            saveLocale("PageLocation", String.valueOf(0));
            saveLocale("LatitudeEnd", String.valueOf(0));
            saveLocale("LongitudeEnd", String.valueOf(0));
            saveLocale("FlagDistance", "true");
            if (loadLocale("onClicked").equals("true")) {
                Intent intent = new Intent(mContext, ShowTaxi.class);
                startActivity(intent);
            } else {
                saveLocale("startTimerCost", "true");
                Intent intent = new Intent(mContext, EndLocation.class);
                startActivity(intent);
            }
            finish();
        }
    }
    //------------------------- End onBackPressed Method ----------------------------------

    //------------------------- Start DataOrder Method -------------------------------------
    private void DataOrder() {
        // FlagDistance false means CostPath holds a route price. RangTaxi acts as a floor:
        // CostPath 135.6 against RangTaxi 100 shows 135.6 with OrderDataTime1, while CostPath 80
        // is replaced by 100 and shown with OrderDataTime2.
        if (loadLocale("FlagDistance").equals("false")) {
            Log.w("FlagDistance ", ".............................false");
            if (Float.valueOf(loadLocale("CostPath")) > Float.valueOf(Integer.valueOf(loadLocale("RangTaxi")))) {
                Rang.setText(mContext.getString(R.string.OrderDataTime1) + "  " + loadLocale("CostPath") + " SDG ");
            } else {
                saveLocale("CostPath", loadLocale("RangTaxi"));
                Rang.setText(mContext.getString(R.string.OrderDataTime2) + "  " + loadLocale("RangTaxi") + " SDG ");
            }
            // The fare alternation is started only in this branch; with FlagDistance true the text
            // stays on the base fare.
            runer1 = true;
            alternatePriceText();
        } else {
            Log.w("FlagDistance ", ".............................true");
            Rang.setText(mContext.getString(R.string.OrderDataTime2) + "  " + loadLocale("RangTaxi") + " SDG ");
            saveLocale("CostPath", loadLocale("RangTaxi"));
        }
        // NULL marks no note; a stored note replaces the add-note row.
        if (!loadLocale("Noting").equals("NULL")) {
            Noting.setText(loadLocale("Noting"));
            Noting.setVisibility(View.VISIBLE);
            Linears.setVisibility(View.GONE);
        }
    }
    //------------------------- End DataOrder Method --------------------------------------

    //------------------------- Start CancelOrder Method ---------------------------------
    public void CancelOrder() {
        // With cancel true a cancelTrip request is posted with the customer, order and driver ids.
        // With cancel false no request is sent, and the screen just returns to MainActivity.
        try {
            if (isNetworkConnected()) {
                if (cancel) {
                    // The dialog cannot be dismissed by the user; both the response and the error
                    // listener dismiss it before doing anything else.
                    ProgressDialog progressDialogs = new ProgressDialog(mContext);
                    progressDialogs.setMessage("  " + mContext.getString(R.string.AllName34) + "  ");
                    progressDialogs.setCancelable(false);
                    progressDialogs.show();
                    String URL = ApiCall.ipAddress + "cancelTrip";
                    RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                    StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                        public void onResponse(String Response) {
                            progressDialogs.dismiss();
                            // cancelAll with this context cancels any queued requests tagged with
                            // it.
                            requestQueue.cancelAll(mContext);
                            // The server answers -1 on failure. Any other body counts as
                            // cancelled, and Positions and Page are reset before the screen
                            // finishes.
                            if (!Response.equals("-1")) {
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                                saveLocale("Positions", "false");
                                saveLocale("Page", String.valueOf(0));
                                finish();
                            } else {
                                AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                                builder3.setTitle(mContext.getString(R.string.AllName10));
                                // Retry calls CancelOrder again, which builds a new request,
                                // progress dialog and listeners.
                                builder3.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        CancelOrder();
                                    }
                                }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert11 = builder3.create();
                                alert11.show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialogs.dismiss();
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle(mContext.getString(R.string.AllName10));
                            builder3.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CancelOrder();
                                    dialog.cancel();
                                }
                            }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert11 = builder3.create();
                            alert11.show();

                        }
                    }) {

                        @Override
                        protected Map getParams() {
                            // tripId is the OrderID stored by CreateOrder. driverId stays 0 until
                            // a driver-available event stores one.
                            Map params = new HashMap();
                            params.put("passengerId", loadLocale("CustomerID"));
                            params.put("tripId", loadLocale("OrderID"));
                            params.put("driverId", loadLocale("driverId"));
                            params.put("tocken", loadLocale("tocken"));
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Accept", "application/json");
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                            // The stored token goes both in this Authorization header and in the
                            // tocken form field.
                            params.put("Authorization", loadLocale("tocken"));
                            return params;
                        }
                    };
                    // Uses a 30-second timeout with Volley's default retry count and backoff
                    // multiplier.
                    RetryPolicy policy = new DefaultRetryPolicy(timeOutVolley,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    request.setRetryPolicy(policy);
                    requestQueue.add(request);
                } else {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    saveLocale("Positions", "false");
                    finish();
                }
            } else {
                // Offline: Retry calls CancelOrder again, and the negative button only closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.AllName10));
                builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        CancelOrder();
                    }
                }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        } catch (Exception | OutOfMemoryError ignored) {

        }
    }
    //------------------------- End CancelOrder Method ---------------------------------------

    //------------------------- Start CreateOrder Method ---------------------------------------
    public void CreateOrder() {
        try {
            if (isNetworkConnected()) {
                String URL = ApiCall.ipAddress + "CreateOrder.php";
                RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                // Skipped when waitForCost(true) already showed the spinner. The ProgressBar key
                // makes only the first display on this screen start the animation thread.
                if (!progressShown) {
                    if (loadLocale("ProgressBar").equals("true")) {
                        saveLocale("ProgressBar", "false");
                        progressBar(mRelativeLayout, mProgressbar);
                    }
                    mRelativeLayout.setVisibility(View.VISIBLE);
                    LinearLayouts.setVisibility(View.VISIBLE);
                }
                StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    public void onResponse(String Response) {
                        Log.w("................/  /  ", Response);
                        requestQueue.cancelAll(mContext);
                        // A body other than -1 is the new order id. The keys below reset the trip
                        // state for the following screens. loadpage false arms the one-time jump
                        // in driverAvailable, and cancel true turns back and Cancels into a cancel
                        // request.
                        if (!Response.equals("-1")) {
                            saveLocale("loadpage", "false");
                            saveLocale("Step1", "true");
                            saveLocale("Step2", "true");
                            saveLocale("Step3", "true");
                            saveLocale("Step4", "true");
                            saveLocale("Step5", "true");
                            saveLocale("Step6", "true");
                            saveLocale("CounterTime3", String.valueOf(0));
                            saveLocale("CounterTime4", String.valueOf(0));
                            saveLocale("CounterTime5", String.valueOf(0));
                            saveLocale("CounterTime6", String.valueOf(0));
                            saveLocale("OrderID", Response);
                            saveLocale("Page", "0");
                            saveLocale("StartServiceTrips", "true");
                            saveLocale("Counter", "null");
                            saveLocale("ListDataOrder", "null");
                            saveLocale("CancelDriverOne", "false");
                            saveLocale("CancelStatus", "0");
                            saveLocale("Read", "false");
                            threadRun = true;
                            saveLocale("StartServiceOne", "true");
                            saveLocale("StartServiceTow", "true");
                            saveLocale("intentCreateOrder", "false");
                            resultFlag = true;
                            saveLocale("IntentStartService", "true");
                            saveLocale("AccessDriver", "true");
                            saveLocale("NoDrriver", "false");
                            saveLocale("CancelledByDriver1", "false");
                            saveLocale("CancelledByDriver2", "false");
                            saveLocale("GoToRate", "true");
                            saveLocale("ResultTrips", "null");
                            saveLocale("FinshTime", "false");
                            saveLocale("StopCallthread", "false");
                            saveLocale("ShowMessageNo", "true");
                            saveLocale("ResultGetDataOrderShow", "false");
                            saveLocale("ResultSocket1", "null");
                            saveLocale("ResultSocket2", "null");
                            // The screen stays on the spinner and waits for a socket event.
                            // stopOnClick is left set, so no other tap acts in the meantime.
                            cancel = true;
                            progressShown = false;
                            saveLocale("DeleteORDER", "true");
                            saveLocale("CounterTime7", String.valueOf(0));
                            saveLocale("CounterTime8", String.valueOf(0));
                            // Started last, after every key above has been committed.
                            startService(new Intent(mContext, ServiceTimeCancel.class));

                        } else {
                            // The server reported failure: the buttons are unlocked, and Retry
                            // hides the spinner layers before posting again.
                            stopOnClick = false;
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle(mContext.getString(R.string.AllName10));
                            builder3.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    mRelativeLayout.setVisibility(View.GONE);
                                    LinearLayouts.setVisibility(View.GONE);
                                    CreateOrder();
                                }
                            }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert11 = builder3.create();
                            alert11.show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors take the same path as a -1 body, except that
                        // Cancel here also hides the spinner layers.
                        stopOnClick = false;
                        AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                        builder3.setTitle(mContext.getString(R.string.AllName10));
                        builder3.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                mRelativeLayout.setVisibility(View.GONE);
                                LinearLayouts.setVisibility(View.GONE);
                                CreateOrder();
                            }
                        }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                mRelativeLayout.setVisibility(View.GONE);
                                LinearLayouts.setVisibility(View.GONE);
                            }
                        });
                        AlertDialog alert11 = builder3.create();
                        alert11.show();

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // All values are read at send time, so a discount or route cost stored
                        // just before the tap is what gets sent. After the destination is cleared,
                        // LatitudeEnd and LongitudeEnd are 0 and LocationNameEnd is NULL.
                        Map<String, String> params = new HashMap<>();
                        params.put("CarID", loadLocale("CarID"));
                        params.put("CustomerID", loadLocale("CustomerID"));
                        params.put("LatitudeBegin", loadLocale("LatitudeBegin"));
                        params.put("LongitudeBegin", loadLocale("LongitudeBegin"));
                        params.put("LatitudeEnd", loadLocale("LatitudeEnd"));
                        params.put("LongitudeEnd", loadLocale("LongitudeEnd"));
                        params.put("LocationNameBegin", loadLocale("LocationNameBegin"));
                        params.put("LocationNameEnd", loadLocale("LocationNameEnd"));
                        params.put("Cost", loadLocale("CostPath"));
                        params.put("Distance", loadLocale("Distance"));
                        params.put("ServiceID", loadLocale("SERVICE"));
                        params.put("Noting", loadLocale("Noting"));
                        params.put("tocken", loadLocale("tocken"));
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("Accept", "application/json");
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        params.put("Authorization", loadLocale("tocken"));
                        return params;
                    }
                };
                RetryPolicy policy = new DefaultRetryPolicy(timeOutVolley,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(policy);
                requestQueue.add(request);
            } else {
                // Offline: Retry calls CreateOrder again, and Cancel closes the dialog and
                // finishes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.AllName10));
                builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        CreateOrder();
                    }
                }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        } catch (Exception | OutOfMemoryError ignored) {

        }
    }
    //------------------------- End CreateOrder Method --------------------------------------------

    //------------------------- Start loadLocale Method -------------------------------------------
    // Every key is kept in its own preferences file named after the key.
    public String loadLocale(String Key) {

        // Returns an empty string for a key never stored. Every equals("true") or equals("false")
        // test is then false for it, and a numeric parse of it throws NumberFormatException.
        SharedPreferences prefs = mContext.getSharedPreferences(Key, MODE_PRIVATE);
        return prefs.getString(Key, "");

    }
    //------------------------- End loadLocale Method --------------------------------------------

    //------------------------- Start saveLocale Method ------------------------------------------

    public void saveLocale(String Key, String Value) {

        SharedPreferences prefs = mContext.getSharedPreferences(Key, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Key, Value);
        // commit writes synchronously on the calling thread, so a loadLocale right after it sees
        // the new value.
        editor.commit();

    }
    //------------------------- End saveLocale Method --------------------------------------------

    //------------------------- Start forceRTLIfSupported Method ----------------------------------
    private void forceRTLIfSupported() {
        // Layout direction exists only from API 17; older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    //------------------------- End forceRTLIfSupported Method -----------------------------------

    //------------------------- Start alternatePriceText Method -------------------------------------
    // Alternates the price text and the waiting text every 3 seconds until runer1 is cleared.
    private void alternatePriceText() {
        // The task runs on the Timer thread, so the text change is posted to the UI thread. With a
        // 1 s delay and a 3 s period, the first tick makes Count odd and shows the waiting text
        // built around the random key, the next shows the price, and so on.
        TimerTask scanTask = new TimerTask() {
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Count++;
                        if (Count % 2 == 0) {
                            Rang.setText(mContext.getString(R.string.OrderDataTime1) + "  " + loadLocale("CostPath") + " SDG ");
                        } else {
                            Rang.setText(mContext.getString(R.string.OrderDataTime3)
                                    + " " + loadLocale("random") + " " + mContext.getString(R.string.OrderDataTime4));
                        }
                    }
                });
                // The flag is checked after the UI update is posted, so the tick that finds runer1
                // false still changes the text once.
                if (!runer1) {
                    Log.w("myTime  ", "....................cancel");
                    cancel();
                }
            }
        };
        // Each call adds a separate task to the shared timer, and all of these tasks advance the
        // same Count.
        timer.schedule(scanTask, 1000, 3000);
    }
    //------------------------- End alternatePriceText Method ------------------------------------

    //------------------------- Start waitForCost Method ---------------------------------------------
    private void waitForCost(boolean thenCreateOrder) {
        // Before the route cost is known, polls once a second, and each tick sends a new
        // Directions request until one succeeds and clears FlagDistance2. With thenCreateOrder,
        // the next tick places the order and clears runer1 and runer2. Without it, the poll ends
        // when the success listener clears runer2.
        if (FlagDistance2) {
            Log.w("if", "..........................................if Create");
            if (thenCreateOrder) {
                if (loadLocale("ProgressBar").equals("true")) {
                    saveLocale("ProgressBar", "false");
                    progressBar(mRelativeLayout, mProgressbar);
                }
                mRelativeLayout.setVisibility(View.VISIBLE);
                LinearLayouts.setVisibility(View.VISIBLE);
            }
            TimerTask scanTask = new TimerTask() {
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // FlagDistance2 is read afresh on each tick, so the first tick
                                // after the route arrives goes straight to CreateOrder without
                                // sending another request.
                                if (FlagDistance2)
                                    CostAndDistance();
                                if (!FlagDistance2) {
                                    if (thenCreateOrder) {
                                        CreateOrder();
                                        Flag = false;
                                        runer1 = false;
                                        runer2 = false;
                                    }
                                }
                            } catch (NullPointerException ignored) {
                            }
                        }
                    });
                    // Read on the Timer thread after the post, so the tick that sees runer2 false
                    // still delivers its UI work.
                    if (!runer2)
                        cancel();
                }
            };
            timer.schedule(scanTask, 1000, 1000);
        } else {
            // The cost is already known, so the spinner is shown and the order is placed at once.
            Log.w("else", "..........................................else Create");
            if (loadLocale("ProgressBar").equals("true")) {
                saveLocale("ProgressBar", "false");
                progressBar(mRelativeLayout, mProgressbar);
            }
            mRelativeLayout.setVisibility(View.VISIBLE);
            LinearLayouts.setVisibility(View.VISIBLE);
            CreateOrder();
            Flag = false;
            runer1 = false;
            runer2 = false;
        }
    }
    //------------------------- End waitForCost Method ---------------------------------------------

    //------------------------- Start getUrl Method -----------------------------------------------

    public String getUrl(String originLat, String originLng, String destLat, String destLng, String serverKey) {
        // Example: getUrl("15.5", "32.5", "15.6", "32.6", key) appends
        // 15.5,32.5&destination=15.6,32.6&key= and the key to the endpoint, which already ends in
        // ?origin=.
        return DIRECTION_API + originLat + "," + originLng + "&destination=" + destLat + "," + destLng + "&key=" + serverKey;
    }
    //------------------------- End getUrl Method -----------------------------------------------

    //------------------------- Start DrowLine Method -----------------------------------------------

    private void DrowLine(String url_distance) {
        Log.w("DrowLine", ".....................................................DrowLine");
        // GsonRequest maps the response JSON onto the Direction model. The timeout comes from
        // MY_SOCKET_TIMEOUT_MS, 15 seconds, with Volley's default retries.
        GsonRequest<Direction> ObjectQuest = new GsonRequest<Direction>(Request.Method.GET, url_distance, Direction.class, createRequestSuccessListener(), createRequestErrorListener());
        ObjectQuest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(mContext).addToRequestQueue(ObjectQuest);
    }

    private Response.Listener<Direction> createRequestSuccessListener() {
        return new Response.Listener<Direction>() {
            @Override
            public void onResponse(Direction response) {
                try {
                    // Several poll requests can be in flight at once. After the first success
                    // FlagDistance2 is false, so later responses are ignored. Only status OK is
                    // used, read from the first leg of the first route.
                    if (FlagDistance2)
                        if (response.getStatus().equals("OK")) {
                            try {
                                Info distanceInfo = response.getRouteList().get(0).getLegList().get(0).getDistance();
                                distance = distanceInfo.getText();
                                Info durationInfo = response.getRouteList().get(0).getLegList().get(0).getDuration();
                                time = durationInfo.getText();
                                Log.w("distance  ", distance + " time " + time);
                                // The leg's distance value is in metres. Example: value 4523 with
                                // Costkm 30 gives 4.523 km and a cost of 135.69, and the substring
                                // keeps one decimal by truncation, so 135.6 is stored.
                                double distanceKm = Double.valueOf(distanceInfo.getValue()) / 1000;
                                Log.w("disLong  ", " " + distanceKm);
                                double cost = Integer.valueOf(loadLocale("Costkm")) * distanceKm;
                                String costText = String.valueOf(cost);
                                String costOneDecimal = costText.substring(0, costText.indexOf(".") + 2);
                                saveLocale("CostPath", costOneDecimal);
                                Log.w("CostPath  ", loadLocale("CostPath"));
                                saveLocale("Distance", String.valueOf(distanceKm));
                                Log.w("Distance  ", loadLocale("Distance"));
                                // Clearing FlagDistance2 and runer2 ends the cost poll.
                                // FlagDistance false makes DataOrder show the computed price with
                                // the RangTaxi floor, and startTimerCost false keeps the next
                                // onCreate from fetching again.
                                FlagDistance2 = false;
                                runer2 = false;
                                saveLocale("FlagDistance", "false");
                                createorder.setVisibility(View.VISIBLE);
                                tempButton.setVisibility(View.GONE);
                                saveLocale("startTimerCost", "false");
                                DataOrder();
                            } catch (Exception e) {
                                Log.w("Exception", "DirectionOk................." + e);
                            }
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("createRequest  ", "///////////////" + e.getMessage());
                }
            }
        };
    }


    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. FlagDistance2 stays true, so the poll sends another
                // request on its next tick.
                error.printStackTrace();
                Log.w("VolleyError  ", "///////////////////// " + error.getMessage());

            }
        };
    }

    //------------------------- End DrowLine Method ---------------------------------------------------

    //------------------------- Start CostAndDistance Method ----------------------------------------------
    public void CostAndDistance() {

        MarkerPoints = new ArrayList<>();
        // Builds the request from the stored begin and end coordinates; origin and dest keep the
        // same two points.
        LatLng beginLatLng = new LatLng(Double.valueOf(loadLocale("LatitudeBegin")), Double.valueOf(loadLocale("LongitudeBegin")));
        MarkerPoints.add(beginLatLng);
        LatLng endLatLng = new LatLng(Double.valueOf(loadLocale("LatitudeEnd")), Double.valueOf(loadLocale("LongitudeEnd")));
        MarkerPoints.add(endLatLng);
        origin = MarkerPoints.get(0);
        dest = MarkerPoints.get(1);
        String url = getUrl(String.valueOf(beginLatLng.latitude), String.valueOf(beginLatLng.longitude), String.valueOf(endLatLng.latitude), String.valueOf(endLatLng.longitude), mContext.getString(R.string.google_maps_key));
        DrowLine(url);

    }
    //------------------------- End CostAndDistance Method -------------------------------------------------

    //------------------------- Start onResume Method ------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        if (threadRun) {

        }
    }
    //------------------------- End onResume Method --------------------------------------------------------

    //------------------------- Start isNetworkConnected Method ---------------------------------------------
    boolean isNetworkConnected() {
        // Returns true whenever a default network exists; whether the server is reachable is
        // learned only from the request itself.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    //------------------------- End isNetworkConnected Method ------------------------------------------------

    //------------------------- Start progressBar Method ---------------------------------------------------
    public void progressBar(RelativeLayout mRelativeLayout, ProgressBar mProgressbar) {
        // pStatus is a one-element array so that the background thread and the posted runnables
        // share and change one counter. The Handler is created on the calling UI thread, so its
        // posts update the bar there.
        final int[] pStatus = {0};
        final Handler handler = new Handler();
        mRelativeLayout.setVisibility(View.VISIBLE);
        final Drawable drawable = mContext.getResources().getDrawable(R.drawable.circular);
        mProgressbar.setProgress(0);
        mProgressbar.setSecondaryProgress(0);
        mProgressbar.setMax(1500);
        mProgressbar.setProgressDrawable(drawable);
        // Spins until the screen is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Adds one step every 10 ms and wraps at 1499 of a 1500 maximum, so one sweep of
                // the circle takes about 15 seconds.
                while (!isDestroyed()) {
                    pStatus[0]++;
                    handler.post(new Runnable() {
                        public void run() {
                            mProgressbar.setProgress(pStatus[0]);
                        }
                    });
                    try {
                        Thread.sleep(10);
                        if (pStatus[0] == 1499) {
                            pStatus[0] = 0;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    //---------------------- End progressBar Method -------------------------------------------------------

    //---------------------- Start connectSocket Method -----------------------------------------------------
    private void connectSocket() {
        try {
            // Both listeners are registered before connect, so an event arriving right after
            // connecting is handled; onDestroy removes exactly these two instances.
            Begin.mSocket.on("driver-available", driverAvailable);
            Begin.mSocket.on("no-driver-available", noDriverAvailable);
            Begin.mSocket.connect();
        } catch (Exception e) {
            Log.w("ExceptionConnect ", "" + e);
        }
    }
    //---------------------- End connectSocket Method -------------------------------------------------------

    //---------------------- Start sendSocketPassenger Method ------------------------------------------------
    public void sendSocketPassenger() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends the Passenger event as a JSON string with the stored customer id, functionName
            // NULL and statusApp offLine. JSON errors and socket failures are only logged.
            jsonObject.put("passengerId", loadLocale("CustomerID"));
            jsonObject.put("functionName", "NULL");
            jsonObject.put("statusApp", "offLine");
            Begin.mSocket.emit("Passenger", jsonObject.toString());
        } catch (Exception e) {
            Log.w("Exception ", "" + e);
        }
    }
    //---------------------- End sendSocketPassenger Method -----------------------------------------------------
}
