/*
 * Takes a phone number and checks that it has 9 digits starting with 9 or 1. It then saves the
 * number, draws a four-digit code and resets a set of trip and search preferences to defaults. The
 * code is then sent by SMS through a GET-style URL posted to the SMS gateway. Any successful reply
 * opens VerificationCode. A failure shows a retry panel that resends the same code held in
 * numberVC. State passes to later screens only through saveLocale, which stores each key in its
 * own preferences file.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.Loader;

import java.security.SecureRandom;

public class SignUp extends AppCompatActivity {

    Context mContext = this;
    /**
     * Last generated code; the retry button reads it, and the panel can only appear after a send
     * attempt, so a code already exists by then.
     */
    int numberVC;
    Loader loader;
    LinearLayout message_conn;
    EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // light status bar icons on Marshmallow and newer
            int flags = this. getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
            this.getWindow().setStatusBarColor(Color.WHITE);
        }
        loader = new Loader(mContext);
        message_conn = findViewById(R.id.message_conn);
        message_conn.setVisibility(View.GONE);
        phone = findViewById(R.id.phone);
        findViewById(R.id.re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message_conn.setVisibility(View.GONE);
                // Resends the existing code without drawing a new one or rewriting preferences; a
                // new code comes only from tapping signUp again.
                sendMessageSMS("249" + phone.getText().toString(), numberVC + "%20is%20your%20Safari%20Verification%20Code.");
            }
        });
        findViewById(R.id.no_re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message_conn.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!phone.getText().toString().isEmpty()) {
                    // The number is saved only after validation passes, and before the code is
                    // drawn and sent.
                    if (PhoneNumberValidation(phone)) {
                        saveLocale("passenger_phone", phone.getText().toString());
                        randomVerificationCode();
                    }
                } else {
                    phone.setError("");
                }
            }
        });
    }

    public void randomVerificationCode() {
        SecureRandom r = new SecureRandom();
        // nextInt(9000) gives 0..8999, so the code is always four digits: 0 becomes 1000, and 8999
        // becomes 9999.
        numberVC = r.nextInt(9000) + 1000;
        // Saved before the SMS is sent, so a failed send still leaves this code and the defaults
        // below stored.
        saveLocale("verificationCode", numberVC + "");
        // Marks the registration stage; Register later overwrites the same key with
        // "MainActivity".
        saveLocale("registry", "VerificationCode");
        saveLocale("step_trip", "0");
        saveLocale("type", "1");
        saveLocale("update_token", "false");
        saveLocale("size_searsh", "-1");
        saveLocale("location_title0", "NULL");
        saveLocale("location_address0", "NULL");
        saveLocale("location_latitude0", "0");
        saveLocale("location_longitude0", "0");
        // Pickup and drop-off start at the same coordinate pair, as strings produced by
        // String.valueOf.
        saveLocale("pick_latitude", String.valueOf(15.577565771994717));
        saveLocale("pick_longitude", String.valueOf(32.546719126403325));
        saveLocale("drop_latitude", String.valueOf(15.577565771994717));
        saveLocale("drop_longitude", String.valueOf(32.546719126403325));

        // The same "249" prefix and message format as the retry button, so both send identical
        // text for a given code.
        sendMessageSMS("249" + phone.getText().toString(), numberVC + "%20is%20your%20Safari%20Verification%20Code.");
    }

    public void sendMessageSMS(String nums, String message) {
        try {
            if (isNetworkConnected()) {
                loader.start();
                // The message already has %20 in place of spaces and is concatenated raw, so no
                // further URL encoding is applied.
                String smstext = "&smstext=" + message;
                // The recipient is listed twice, separated by ';'.
                String Nums = "&Nums=" + nums + ";" + nums;
                // All gateway parameters travel in the query string; the POST carries no body.
                String url = ApiCall.sms + "?user=smsuser&pwd=YOUR_SMS_PASSWORD" + smstext
                        + "&Sender=Safari" + Nums;
                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loader.stop();
                                // The reply body is not inspected; any non-error reply cancels
                                // requests tagged with this context and moves on.
                                requestQueue.cancelAll(mContext);
                                startActivity(new Intent(mContext, VerificationCode.class));
                                // Finishing removes this screen, so Back from VerificationCode
                                // does not reopen it.
                                finish();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("volleyError", "" + error.getMessage());
                                loader.stop();
                                message_conn.setVisibility(View.VISIBLE);
                            }
                        }
                );
                int socketTimeout = 30000;
                // 30000 ms timeout, one retry, multiplier 1: the retry waits 30000 + 30000 × 1 =
                // 60000 ms before the error listener shows the panel.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                stringRequest.setRetryPolicy(policy);
                requestQueue.add(stringRequest);
            } else {
                message_conn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Only logs; neither the spinner nor the panel is touched on this path.
            Log.e("Ex-sms", " " + e);
        }
    }

    // expects 9 digits starting with 9 or 1
    public boolean PhoneNumberValidation(EditText phone) {
        // Length is checked first, so the substring below never runs on an empty field; "91234567"
        // (8 digits) fails here.
        if (phone.getText().length() != 9) {
            phone.setError("");
            Toast.makeText(mContext,"رقم هاتف خاطئ",Toast.LENGTH_LONG).show();
            return false;
        }
        // A 9-digit number must start with 9 or 1: "912345678" passes and "212345678" fails with
        // the same error and toast.
        if (phone.getText().length() == 9 && !phone.getText().toString().substring(0, 1).equals("9") &&
                !phone.getText().toString().substring(0, 1).equals("1")) {
            phone.setError("");
            Toast.makeText(mContext,"رقم هاتف خاطئ",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void saveLocale(String key, String valueKey) {
        // One preferences file per key, named after the key; commit blocks until written, so
        // values exist before the next screen starts.
        SharedPreferences.Editor spPref = mContext.getSharedPreferences(key, MODE_PRIVATE).edit();
        spPref.putString(key, valueKey);
        spPref.commit();
    }

    public String loadLocale(String key) {
        SharedPreferences spPref = mContext.getSharedPreferences(key, MODE_PRIVATE);
        // Reads from the file-per-key layout; a key never saved returns "".
        return spPref.getString(key, "");
    }

    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists, not that the gateway answers.
        return cm.getActiveNetworkInfo() != null;
    }

}
