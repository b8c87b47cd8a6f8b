/*
 * Collects a passenger name and posts it, along with the stored passenger id, phone and API token,
 * to the server's signUp endpoint. On a JSON reply with success true, it writes the name and a
 * "MainActivity" registry marker to preferences, then opens MainActivity and closes itself.
 * Offline state, HTTP errors, unparsable replies and a false success flag all show the same retry
 * panel. That panel's buttons either resend or hide it. Every stored value goes through saveLocale
 * and loadLocale, which keep one preferences file per key.
 */
package com.dorlabex.sd.passenger.SignUpPassenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.dorlabex.sd.passenger.assisstent.Loader;
import com.dorlabex.sd.passenger.Connections.ApiCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Register extends AppCompatActivity  {

    Context mContext = this;
    Loader loader;
    /**
     * Retry panel, hidden at start and shown on each failed attempt; re_try resends and no_re_try
     * only hides it.
     */
    LinearLayout message_conn;
    EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // light status bar icons on Marshmallow and newer
            int flags = this. getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
            this.getWindow().setStatusBarColor(Color.WHITE);
        }
        // Spinner started just before a request is queued and stopped at the top of both Volley
        // callbacks, so it never outlives a reply.
        loader = new Loader(mContext);
        name = findViewById(R.id.name);
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty name reaches signUp; an empty one just flags the field.
                if (!name.getText().toString().isEmpty()) {
                    signUp();
                } else {
                    name.setError("");
                }
            }
        });
        message_conn = findViewById(R.id.message_conn);
        message_conn.setVisibility(View.GONE);
        findViewById(R.id.re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel first so it reappears only if this new attempt also fails.
                message_conn.setVisibility(View.GONE);
                signUp();
            }
        });
        findViewById(R.id.no_re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message_conn.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks connectivity, then queues one form-encoded POST whose fields and headers are read
     * from preferences and the name field when Volley builds the request.
     */
    public void signUp() {
        try {
            if (isNetworkConnected()) {
                // Started only on the online branch, so the offline path below never leaves a
                // spinner running.
                loader.start();
                String url = ApiCall.ipAddress + "signUp";
                RequestQueue queue = VolleySingleton.getInstance(this.mContext).getRequestQueue();
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loader.stop();
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // A reply without a "success" key makes getBoolean throw,
                                    // which lands in the catch below and shows the retry panel.
                                    if (object.getBoolean("success")) {
                                        // SignUp writes "VerificationCode" under this same key, so
                                        // the value records how far registration has got.
                                        saveLocale("registry", "MainActivity");
                                        // The name is read again from the field at reply time, so
                                        // it is whatever the field holds when the reply arrives.
                                        saveLocale("passenger_name", name.getText().toString());
                                        saveLocale("passenger_email", "NULL");
                                        saveLocale("passenger_personal_image", "NULL");
                                        startActivity(new Intent(mContext, MainActivity.class));
                                        // Finishing removes this screen, so Back from MainActivity
                                        // does not return to registration.
                                        finish();
                                    } else {
                                        Log.e("else", "else");
                                        message_conn.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    Log.e("Exception", "" + e);
                                    message_conn.setVisibility(View.VISIBLE);
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("Error", "" + error.getMessage());
                                loader.stop();
                                message_conn.setVisibility(View.VISIBLE);
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // These values come from earlier steps; a key never saved reads as an
                        // empty string, which is sent as is.
                        params.put("passenger_id", loadLocale("passengerId"));
                        params.put("passenger_phone", loadLocale("passenger_phone"));
                        params.put("passenger_name", name.getText().toString());
                        // Email is sent as the literal text "NULL", matching what is saved locally
                        // on success.
                        params.put("email", "NULL");
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        // The stored token is sent unchanged as the whole header value, or as ""
                        // when none is stored.
                        headers.put("Authorization", loadLocale("token_api"));
                        return headers;
                    }
                };
                int socketTimeout = 30000;
                // 30000 ms timeout with one retry and multiplier 1: the first try waits 30000 ms
                // and the retry waits 30000 + 30000 × 1 = 60000 ms before the error listener runs.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                postRequest.setRetryPolicy(policy);
                queue.add(postRequest);
            } else {
                Log.e("Error", "Error");
                message_conn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Catches failures while building or queueing the request; it only logs, so no panel
            // is shown for these.
            Log.e("Exception", "Exce");
        }
    }

    /**
     * Each key gets its own private preferences file named after the key; commit writes
     * synchronously, so values are on disk before the next line, such as startActivity, runs.
     */
    public void saveLocale(String key, String valueKey) {
        SharedPreferences.Editor spPref = mContext.getSharedPreferences(key, MODE_PRIVATE).edit();
        spPref.putString(key, valueKey);
        spPref.commit();
    }

    /**
     * Reads from the file-per-key layout that saveLocale uses; a missing key yields "".
     */
    public String loadLocale(String key) {
        SharedPreferences spPref = mContext.getSharedPreferences(key, MODE_PRIVATE);
        return spPref.getString(key, "");
    }

    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever any network is active; it does not test that the server is reachable.
        return cm.getActiveNetworkInfo() != null;
    }
}
