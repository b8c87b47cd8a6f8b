/*
 * Ends a trip by showing its stored summary and letting the passenger rate the driver. onCreate
 * fills the driver, car, price and distance text from shared preferences and keeps the Rate button
 * hidden until the rating bar holds at least half a star. insertRate checks for an active network
 * and posts the rating with the driver, passenger and token. On a success reply it clears the
 * stored order state, stops ServicesOrder and opens MainActivity. Network errors and failure
 * replies raise a non-cancelable dialog whose positive button runs insertRate again.
 */
package com.dorlabex.sd.passenger.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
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
import com.dorlabex.sd.passenger.assisstent.ServicesOrder;

import java.util.HashMap;
import java.util.Map;

public class RateDriver extends AppCompatActivity {
    TextView TextRate, CName, CCarName, CCarData, Price, DistanceKM;
    RatingBar ratingBar;
    Button Rate;
    /**
     * Latest value from the rating bar; getParams reads it when the request body is built, so a
     * retry sends the current rating.
     */
    float CountRate;
    Context mContext;
    /**
     * Initial timeout in milliseconds for each attempt of the rating request, that is 30 seconds.
     */
    int timeOutVolley = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_driver);
        mContext = this;
        // Keeps the orientation the screen starts in, so rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        this.forceRTLIfSupported();
        CName = (TextView) findViewById(R.id.CName);
        CCarName = (TextView) findViewById(R.id.CCarName);
        CCarData = (TextView) findViewById(R.id.CCarData);
        Price = (TextView) findViewById(R.id.Price);
        DistanceKM = (TextView) findViewById(R.id.DistanceKM);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        TextRate = (TextView) findViewById(R.id.TextRate);
        Rate = (Button) findViewById(R.id.Rate);
        // The rating text starts empty and the Rate button hidden; only the rating listener below
        // reveals the button.
        TextRate.setText("");
        Rate.setVisibility(View.GONE);
        // Every value comes from preferences stored under its own key, and a missing key shows as
        // blank; e.g. a stored Price of 1500 shows as SDG 1500, and an absent one as SDG followed
        // by a space.
        CName.setText(loadLocale("driverNameCapten") + ",");
        // The seat-count string resource is joined straight after TaxiNumber with no separator
        // added here.
        CCarName.setText(loadLocale("TaxiName") + " , " + loadLocale("TaxiNumber") + mContext.getString(R.string.CreateOrderSeats));
        CCarData.setText(loadLocale("carColor") + " - " + loadLocale("carName") + ", " + loadLocale("carNumber"));
        Price.setText("SDG " + loadLocale("Price"));
        // Shows the stored distance, a space, the kilometre unit string and a trailing space.
        DistanceKM.setText(loadLocale("DistanceKM") + " " + mContext.getString(R.string.Locomotivekm) + " ");
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                CountRate = 0;
                CountRate = rating;
                // Any rating of 0.5 or more shows Rate and a rating of 0 hides it, so a zero
                // rating cannot be submitted by tapping Rate.
                if (CountRate >= 0.5) {
                    Rate.setVisibility(View.VISIBLE);
                } else {
                    Rate.setVisibility(View.GONE);
                }

            }
        });
        Rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertRate();
            }
        });
    }

    /**
     * Called on the main thread from the Rate button or a retry dialog; each call creates a new
     * progress dialog and request and returns before the reply arrives.
     */
    public void insertRate() {
        // Any exception or OutOfMemoryError thrown while building or queueing the request is
        // swallowed by the catch, leaving the screen as it was.
        try {
            // Only checks that some network is active, not that the server is reachable; with
            // none, the dialog at the end is shown instead of sending a request.
            if (isNetworkConnected()) {
                final ProgressDialog progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("  " + mContext.getString(R.string.BeginConnecting) + "  ");
                progressDialog.setCancelable(false);
                // The user cannot dismiss the progress dialog; both listeners dismiss it before
                // doing anything else, so each reply or error frees the screen.
                progressDialog.show();
                String url = ApiCall.ipAddress + "insertRate.php";
                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                // Cancels any requests in the shared queue tagged with this
                                // activity.
                                requestQueue.cancelAll(mContext);
                                // The trimmed body must parse as an integer; only -1 or a body
                                // that does not parse counts as failure.
                                int result;
                                try {
                                    result = Integer.valueOf(response.trim());
                                } catch (NumberFormatException e) {
                                    result = -1;
                                }
                                // Example: a body of " 12\n" trims to 12 and succeeds, while a
                                // body of "-1" or "ok" gives -1 and shows the retry dialog.
                                if (result != -1) {
                                    // Resets the stored order state before leaving: Page goes back
                                    // to 0, Positions to false, ListDataOrder is removed because
                                    // putString with null deletes the key, GetServiceOrder is set
                                    // to stop, and then ServicesOrder itself is stopped.
                                    saveLocale("Page", String.valueOf(0));
                                    saveLocale("Positions", "false");
                                    saveLocale("ListDataOrder", null);
                                    saveLocale("GetServiceOrder", "stop");
                                    stopService(new Intent(mContext, ServicesOrder.class));
                                    // Opens MainActivity and finishes, so back from there does not
                                    // return to this rating screen.
                                    startActivity(new Intent(mContext, MainActivity.class));
                                    finish();
                                } else {
                                    // A failure reply keeps the user on this screen; retry sends
                                    // again with the current rating, and close only dismisses the
                                    // dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setTitle(mContext.getString(R.string.AllName10));
                                    builder.setMessage(mContext.getString(R.string.AllName11))
                                            .setCancelable(false)
                                            .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    insertRate();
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
                                progressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(mContext.getString(R.string.AllName10));
                                builder.setMessage(mContext.getString(R.string.AllName11))
                                        .setCancelable(false)
                                        .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                                insertRate();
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
                        params.put("DriverID", loadLocale("DriverID"));
                        params.put("ratingBar", String.valueOf(CountRate));
                        params.put("passengerId", loadLocale("CustomerID"));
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
                // Volley's default retry count and backoff multiplier apply on top of the
                // 30-second timeout.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } else {
                // With no network, the retry button calls insertRate, which checks connectivity
                // again, while the negative button closes the whole rating screen rather than only
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.AllName10));
                builder.setMessage(mContext.getString(R.string.AllName11))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                insertRate();
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Writes the key to a preferences file of the same name with commit, which blocks until
     * written; a null value removes the key, as used for ListDataOrder.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences.Editor editor =
                getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads the key from its same-named preferences file and returns an empty string if it is
     * absent, so values saved by other screens under the same key are visible here.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs =
                getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active; any non-null result counts as
     * connected here, without checking its isConnected state.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
