/*
 * Displays one past order whose details were stored beforehand in shared preferences, one
 * preferences file per key, and lets the passenger call the call center or delete the order.
 * onCreate binds the views, wires the click handlers and fills the text from stored values, hiding
 * rows whose stored value marks them as absent. The delete link only reveals a confirm panel;
 * confirming runs DeleteOrder, which posts to the server and, on success, records MainActivity as
 * the Class value and returns to ListOrder. Back, by icon or system key, records OrderDetials as
 * the Class value and returns to ListOrder.
 */
package com.dorlabex.sd.passenger.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;

import java.util.HashMap;
import java.util.Map;

public class OrderDetials extends AppCompatActivity {
    TextView LocationNameBegin, LocationNameEnd, DriverName
            , CarData, CarName, CancelOrder, Total, Temp1, Temp2
            , Temp3, Time, delete;
    ImageView Back, callWasel;
    Context mContext;
    Button Delete, NoDelete;
    LinearLayout DataDelete, Cash;
    /**
     * Initial socket timeout in milliseconds for each delete attempt, passed to Volley's
     * DefaultRetryPolicy; 30000 is 30 seconds.
     */
    int timeOutVolley = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detials);
        mContext = this;
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen has at launch, so
        // rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Light status bar icons exist only from API 23; ORing the flag into the current
        // visibility keeps any flags already set, and the dark icons keep the white bar readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        // Lays the screen out right-to-left on API 17 and later whatever the device locale is.
        this.forceRTLIfSupported();
        LocationNameBegin = (TextView) findViewById(R.id.LocationNameBegin);
        LocationNameEnd = (TextView) findViewById(R.id.LocationNameEnd);
        DriverName = (TextView) findViewById(R.id.DriverName);
        CarData = (TextView) findViewById(R.id.CarData);
        CarName = (TextView) findViewById(R.id.CarName);
        CancelOrder = (TextView) findViewById(R.id.CancelOrder);
        Total = (TextView) findViewById(R.id.Total);
        Temp1 = (TextView) findViewById(R.id.Temp1);
        Temp2 = (TextView) findViewById(R.id.Temp2);
        Temp3 = (TextView) findViewById(R.id.Temp3);
        Time = (TextView) findViewById(R.id.Time);
        Back = (ImageView) findViewById(R.id.Back);
       delete = (TextView) findViewById(R.id.delete);
        callWasel = (ImageView) findViewById(R.id.callWasel);
        Delete = (Button) findViewById(R.id.Delete);
        NoDelete = (Button) findViewById(R.id.NoDelete);
        DataDelete = (LinearLayout) findViewById(R.id.DataDelete);
        Cash = (LinearLayout) findViewById(R.id.Cash);

        // Both the delete confirmation panel and the cash row start hidden; the panel is shown by
        // the delete link, the cash row only for status 8 below.
        DataDelete.setVisibility(View.GONE);
        Cash.setVisibility(View.GONE);
        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteOrder();
            }
        });
        // Tapping the delete text does not delete anything; it only reveals the panel whose Delete
        // button calls DeleteOrder and whose NoDelete button hides it again.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataDelete.setVisibility(View.VISIBLE);
            }
        });
        NoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataDelete.setVisibility(View.GONE);
            }
        });
        callWasel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
        // Each loadLocale call reads its own preferences file, and a missing key yields an empty
        // string, which setText shows as blank.
        Time.setText(loadLocale("Month"));
        LocationNameBegin.setText(loadLocale("LocationNameBegin"));
        LocationNameEnd.setText(loadLocale("LocationNameEnd"));
        DriverName.setText(loadLocale("DriverName"));
        CarData.setText(loadLocale("CarData"));
        // Expects ServicesID to hold a decimal integer string; only service 1 shows the stored car
        // name, and every other service shows a fixed string resource.
        if (Integer.valueOf(loadLocale("ServicesID")) == 1) {
            CarName.setText(loadLocale("CarName"));
        } else {
            CarName.setText(mContext.getString(R.string.AllName1));
        }
        // The end location is stored as the literal text NULL when the order has none; then the
        // end row and its Temp1 separator are hidden.
        if (loadLocale("LocationNameEnd").equals("NULL")) {
            LocationNameEnd.setVisibility(View.GONE);
            Temp1.setVisibility(View.GONE);
        }
        // A stored DriverID of 0 means no driver was assigned, so the driver name, car data and
        // Temp2 separator are hidden.
        if (loadLocale("DriverID").equals("0")) {
            DriverName.setVisibility(View.GONE);
            CarData.setVisibility(View.GONE);
            Temp2.setVisibility(View.GONE);
        }
        // CancelOrder holds a numeric status: 9 and 13 each show a cancellation message, 8 shows
        // the stored price in the cash row and hides the status label, and any other value leaves
        // the label as laid out. Each branch parses the stored string again.
        if (Integer.valueOf(loadLocale("CancelOrder")) == 9) {
            CancelOrder.setText(mContext.getString(R.string.OrderDetialsCancelled));
        } else if (Integer.valueOf(loadLocale("CancelOrder")) == 8) {
            Total.setText(loadLocale("Price"));
            Cash.setVisibility(View.VISIBLE);
            CancelOrder.setVisibility(View.GONE);
        } else if (Integer.valueOf(loadLocale("CancelOrder")) == 13) {
            CancelOrder.setText(mContext.getString(R.string.CreateOrdercancelled));
        }
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the order list and records this screen in the Class preference, the
                // same steps as onBackPressed.
                startActivity(new Intent(mContext, ListOrder.class));
                saveLocale("Class", "OrderDetials");
                finish();
            }
        });
    }

    /**
     * Sends the delete request asynchronously and returns at once; the outcome arrives on the main
     * thread through the listeners below, and both failure paths offer a dialog whose positive
     * button calls DeleteOrder again from scratch.
     */
    private void DeleteOrder(){
        // Anything thrown while building or queueing the request is swallowed by the catch,
        // leaving the screen unchanged and showing no dialog.
        try {
            String url = ApiCall.ipAddress + "OrderDelete.php";
            final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Drops any requests in the shared queue tagged with this activity
                            // before acting on the reply.
                            requestQueue.cancelAll(mContext);
                            // Only a body of "-1", surrounding whitespace aside, is treated as
                            // failure.
                            if (!response.trim().equals("-1")) {
                                DataDelete.setVisibility(View.GONE);
                                // Unlike Back, a successful delete stores MainActivity as the
                                // Class value before returning to the list.
                                saveLocale("Class", "MainActivity");
                                startActivity(new Intent(mContext, ListOrder.class));
                                finish();
                            } else {
                                // A -1 body gets the same non-cancelable retry dialog as a network
                                // error, so the user must choose retry or close.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(mContext.getString(R.string.AllName10));
                                builder.setMessage(mContext.getString(R.string.AllName11))
                                        .setCancelable(false)
                                        .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                                DeleteOrder();
                                            }
                                        })
                                        .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                            }
                                        });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(mContext.getString(R.string.AllName10));
                            builder.setMessage(mContext.getString(R.string.AllName11))
                                    .setCancelable(false)
                                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                            DeleteOrder();
                                        }
                                    })
                                    .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("CustomerID", loadLocale("CustomerID"));
                    params.put("OrderDeleteID", loadLocale("OrderDeleteID"));
                    params.put("tocken", loadLocale("tocken"));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("Authorization", loadLocale("tocken"));
                    return headers;
                }
            };
            // Uses Volley's default retry count and backoff multiplier together with the longer
            // timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the stored call-center number filled in but does not place
     * the call, so no call permission is needed; the resolveActivity check skips startActivity
     * when no app handles tel: links, which would otherwise throw ActivityNotFoundException.
     */
    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + loadLocale("callCenter")));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Each key is written to a preferences file of the same name, e.g. saveLocale("Class",
     * "OrderDetials") writes key Class in file Class; commit writes synchronously and its boolean
     * result is ignored.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences.Editor editor =
                getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads the key from the preferences file of the same name, so values written by saveLocale
     * under that key are found; returns an empty string when the key is absent.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs =
                getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext, ListOrder.class));
        saveLocale("Class", "OrderDetials");
        finish();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
