/*
 * Loads the customer's profile at start-up and sends the user on to the next screen. When a
 * network is active, onCreate calls SelectDateCustomer, which posts the stored customer ID with
 * the token header. It saves the four profile fields returned, then opens UpDateCustomer when the
 * name is the literal "NULL" and MainActivity otherwise. An offline start, an error response or a
 * body that is not valid JSON all lead to selectDateCustomerFailed, whose dialog retries the
 * request or closes the activity.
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
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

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

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingData extends AppCompatActivity {


    Context mContext;
    /**
     * Profile name from the last successful response; it is also saved under the key CustomerName.
     */
    String CustomerName ;

    /**
     * Volley timeout in milliseconds for the first attempt, used by the retry policy below.
     */
    int timeOutVolley = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_data);

        mContext=this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()| (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            window.setStatusBarColor(Color.WHITE);
        }

        forceRTLIfSupported();


        // An offline start shows the retry dialog at once, with no request sent.
        if (isNetworkConnected()) {
            SelectDateCustomer();
        } else {
            selectDateCustomerFailed();
        }


    }
    /**
     * Sends one POST to SelectCustomers.php. No progress dialog is shown, and the screen stays on
     * the loading layout until a listener reacts. Each call builds a new request, so every retry
     * from the dialog is a fresh request.
     */
    public void SelectDateCustomer(){
        try {

            String url = ApiCall.ipAddress + "SelectCustomers.php";

            final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();


            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Drops requests in the shared queue tagged with this activity before
                            // acting on the result.
                            requestQueue.cancelAll(mContext);

                            try {
                                // All four fields must be present. A missing one throws before
                                // anything is saved or any screen opens, and the retry dialog shows.
                                JSONObject jsonObject = new JSONObject(response);
                                CustomerName = jsonObject.getString("CustomerName");
                                String Phone = jsonObject.getString("Phone");
                                String Email = jsonObject.getString("Email");
                                String ImageProFile = jsonObject.getString("ImageProFile");

                                Log.e("ImageProFile 1", " " + ImageProFile);

                                saveLocale("CustomerName", CustomerName);
                                saveLocale("Phone", Phone);
                                saveLocale("Email", Email);
                                saveLocale("ImageProFile", ImageProFile);

                                // The literal text "NULL" sends the user to UpDateCustomer, and
                                // any other name, including an empty string, opens MainActivity.
                                // Both branches finish this activity, so back does not return to
                                // the loading screen.
                                if (CustomerName.equals("NULL")) {
                                    startActivity(new Intent(mContext, UpDateCustomer.class));
                                    finish();
                                } else {
                                    startActivity(new Intent(mContext, MainActivity.class));
                                    finish();
                                }

                            } catch (JSONException e) {
                                selectDateCustomerFailed();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Any error shows the retry dialog.
                            selectDateCustomerFailed();
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Only the customer ID is sent as a form field; the token travels in the
                    // Authorization header below.
                    params.put("CustomerID", loadLocale("CustomerID"));
                    return params;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Content-Type","application/x-www-form-urlencoded");
                    params.put("Authorization",loadLocale("tocken"));
                    return params;
                }
            };

            // Same policy as the order list request: 30000 ms, then one retry whose timeout Volley
            // grows to 60000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,
                    1,
                    1.0f));

            requestQueue.add(stringRequest);

        }catch (Exception e){

        }catch (OutOfMemoryError e){

        }
    }

    /**
     * Failure dialog shared by every failure path. It cannot be cancelled, so the user must either
     * retry, which calls SelectDateCustomer again without checking the network, or quit, which
     * finishes the activity.
     */
    private void selectDateCustomerFailed(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.AllName10));
        builder.setMessage(mContext.getString(R.string.AllName11))
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SelectDateCustomer();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        builder.create().show();
    }


    /**
     * Each key is saved in its own preferences file of the same name. commit writes synchronously,
     * so the profile is stored before the next screen starts.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Missing keys read as an empty string, so a CustomerID that was never saved is posted as
     * empty.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Only checks that an active network exists, not that the server answers.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


}
