/*
 * Verifies the passenger's phone with a four-digit code that is generated on the device, sent by
 * SMS and kept in preferences, and then either registers or updates the passenger on the server. A
 * countdown runs until the resend link appears, and a successful resend starts it again. checkOtp
 * compares the typed code with the stored one and calls signUp or update_data depending on the
 * stored "type". Each network method first saves its own name under "fun_connection", so the retry
 * button on the connection panel can run again whichever call last failed. All state that must
 * persist goes through saveLocale and loadLocale.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.dorlabex.sd.passenger.assisstent.Loader;
import com.dorlabex.sd.passenger.Connections.ApiCall;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VerificationCode extends AppCompatActivity {
    /**
     * The activity itself serves as the Context for the loader, Volley, preferences and intents.
     */
    Context mContext = this;
    /**
     * Panel shown on any network, server or parse failure; it holds the retry and dismiss buttons.
     */
    LinearLayout message_conn;
    EditText codeSms;
    Loader loader;
    TextView time,phone,sendSMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);


        // On API 23 and above, the light-status-bar flag makes the status bar icons dark, so they
        // stay visible on the white bar set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            getWindow().setStatusBarColor(Color.WHITE);
        }


        loader = new Loader(mContext);
        codeSms = findViewById(R.id.codeSms);
        phone = findViewById(R.id.phone);
        // The phone is stored without a country code, so +249 is added for display; sendMessageSMS
        // adds the same 249 prefix without the plus.
        phone.setText("+249"+loadLocale("passenger_phone"));

        sendSMS = findViewById(R.id.sendSMS);
        time = findViewById(R.id.time);
        // The screen starts in countdown mode, and the resend link stays hidden until timer() sees
        // minutes drop below zero.
        sendSMS.setVisibility(View.GONE);
        time.setVisibility(View.VISIBLE);
        findViewById(R.id.checkOTP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOtp();

            }
        });

        findViewById(R.id.sendSMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageSMS();
            }
        });
        message_conn = findViewById(R.id.message_conn);
        message_conn.setVisibility(View.GONE);
        findViewById(R.id.re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message_conn.setVisibility(View.GONE);
                // Retry runs the method whose name was saved last; an unmatched value, such as the
                // empty string when nothing was saved, only hides the panel.
                if (loadLocale("fun_connection").equals("update_data")) {
                    update_data();
                } else if (loadLocale("fun_connection").equals("signUp")) {
                    signUp();
                } else if (loadLocale("fun_connection").equals("sendMessageSMS")) {
                    sendMessageSMS();
                }
            }
        });
        findViewById(R.id.no_re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message_conn.setVisibility(View.GONE);
            }
        });

        // Starts from 1 minute 59 seconds, so about two minutes pass before resend is offered.
        timer();
    }

    /**
     * An empty input only marks the field with an empty error. Otherwise the texts must match
     * exactly, so a stray space fails. A "type" of "1" leads to signUp, and any other value,
     * including an empty one, leads to update_data.
     */
    private void checkOtp() {
        if (!codeSms.getText().toString().isEmpty()) {
            if (loadLocale("verificationCode").equals(codeSms.getText().toString())) {
                if (loadLocale("type").equals("1")) {
                    signUp();
                } else {
                    update_data();
                }
            } else {
                Toast.makeText(mContext, "رمز التفعيل خطأ", Toast.LENGTH_LONG).show();
            }
        } else {
            codeSms.setError("");
        }

    }

    /**
     * Posts the id, name, phone and email to the "signUp" endpoint, using the token that signUp
     * saved. On success it marks registry as "MainActivity", opens the main screen and finishes
     * this activity so Back does not return here. Any other outcome shows the connection panel.
     */
    public void update_data() {
        try {
            // Saved before the connectivity check, so the retry panel can run this method again
            // even when the device is offline.
            saveLocale("fun_connection", "update_data");

            if (isNetworkConnected()) {
                loader.start();
                String url = ApiCall.ipAddress + "signUp";
                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();


                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loader.stop();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws if "success" is missing or is not a boolean; the
                            // catch below then shows the panel, the same as an explicit failure.
                            if (jsonObject.getBoolean("success")) {
                                saveLocale("registry", "MainActivity");
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();

                            } else {
                                Log.e("else", "else");
                                message_conn.setVisibility(View.VISIBLE);

                            }
                        }
                        catch (Exception e) {
                            Log.e("Exception", "" + e);
                            message_conn.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", "" + error);
                        loader.stop();
                        message_conn.setVisibility(View.VISIBLE);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> parmas = new HashMap<>();
                        parmas.put("passenger_id", loadLocale("passengerId"));
                        parmas.put("passenger_name", loadLocale("passenger_name"));
                        parmas.put("passenger_phone", loadLocale("passenger_phone"));
                        parmas.put("email", loadLocale("passenger_email"));

                        return parmas;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/x-www-form-urlencoded");

                        // Uses whatever token the last signUp response stored, or the empty string
                        // if none was saved.
                        headers.put("Authorization", loadLocale("token_api"));
                        return headers;
                    }

                };
                // The first attempt has a 30 s timeout. After a timeout there is one retry, and
                // Volley's backoff raises its timeout to 30000 + 30000 × 1 = 60000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
                requestQueue.add(stringRequest);
            } else {
                Log.e("Error", "Error");
                message_conn.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("Exception", "Exce");
        }
    }


    /**
     * Sends only the phone to "isLive", with the literal "NULL" as the Authorization header,
     * because no token exists yet. On success it saves passengerId. If isCheck is true, it copies
     * the returned profile and opens MainActivity; if false, it stores placeholders and opens
     * Register. It finishes in both cases.
     */
    public void signUp() {
        try {
            saveLocale("fun_connection", "signUp");

            if (isNetworkConnected()) {
                loader.start();
                String url = ApiCall.ipAddress + "isLive";
                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();


                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loader.stop();


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The token is read before "success" is checked, so a response without
                            // "token" throws and shows the panel even when it reports success.
                            saveLocale("token_api", jsonObject.getString("token"));

                            if (jsonObject.getBoolean("success")) {
                                // stops the resend countdown
                                minutes = -1;
                                saveLocale("passengerId", jsonObject.getString("passenger_id"));
                                if (jsonObject.getBoolean("isCheck")) {
                                    saveLocale("registry", "MainActivity");
                                    saveLocale("passenger_name", jsonObject.getString("passenger_name"));
                                    saveLocale("passenger_email", jsonObject.getString("email"));
                                    saveLocale("passenger_personal_image", jsonObject.getString("personal_image"));
                                    startActivity(new Intent(mContext, MainActivity.class));

                                } else {

                                    saveLocale("registry", "Register");
                                    // Stores the literal string "NULL" rather than removing the
                                    // keys, so loadLocale returns "NULL" for them, not "".
                                    saveLocale("passenger_name", "NULL");
                                    saveLocale("passenger_email", "NULL");
                                    saveLocale("passenger_personal_image", "NULL");
                                    startActivity(new Intent(mContext, Register.class));
                                }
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", "" + error.getMessage());
                        loader.stop();
                        message_conn.setVisibility(View.VISIBLE);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> parmas = new HashMap<>();
                        parmas.put("phone", loadLocale("passenger_phone"));

                        return parmas;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/x-www-form-urlencoded");

                        headers.put("Authorization", "NULL");
                        return headers;
                    }

                };
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
                requestQueue.add(stringRequest);
            } else {
                Log.e("Error", "Error");
                message_conn.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("Exception", "Exce");
        }
    }

    /**
     * Together these hold the remaining countdown. A negative minutes value is the stop signal,
     * read by both the UI tick and the timer thread; signUp and sendMessageSMS also write it.
     */
    int minutes = 1;
    int second = 59;

    // Counts down every second until the code may be resent
    private void timer() {
        Log.e("timer", "start");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Log.e("timer", "timer");
                            // Example: from 1/59 the first tick shows "01m : 59s", and the
                            // post-decrement leaves 58. After "01m : 00s" second becomes -1, which
                            // rolls over to minutes 0, second 59. After "00m : 00s" minutes
                            // becomes -1, and the next tick shows the resend link, so 120 ticks
                            // are displayed. The "0" prefix suits single-digit minutes only.
                            if (minutes >= 0) {
                                if (second >= 10) {
                                    time.setText("0" + minutes + "m : " + second-- + "s");

                                } else {
                                    time.setText("0" + minutes + "m : 0" + second-- + "s");
                                }

                                if (second == -1) {
                                    minutes--;
                                    second = 59;
                                }
                            } else {
                                sendSMS.setVisibility(View.VISIBLE);
                                time.setVisibility(View.GONE);
                                Log.e("timer", "end");

                            }

                        } catch (Exception e) {
                            Log.e("Exception ", " " + e);
                        }
                    }
                });
                // This runs on the timer thread right after the UI runnable is posted, possibly
                // before it executes, so cancellation can come one tick later. Any extra tick only
                // reapplies the same visibility.
                if (minutes < 0) {
                    timer.cancel();
                }

            }
        }, 1000, 1000);
    }

    /**
     * nextInt(9000) + 1000 yields 1000 to 9999, so the code always has four digits. The code is
     * stored before the request goes out, so checkOtp always compares against the newest code even
     * if delivery fails.
     */
    public void sendMessageSMS() {
        try {
            saveLocale("fun_connection", "sendMessageSMS");
            if (isNetworkConnected()) {
                SecureRandom random = new SecureRandom();
                int code = random.nextInt(9000) + 1000;
                saveLocale("verificationCode", String.valueOf(code));
                loader.start();
                // The parameters are built straight into the query string, so spaces in the
                // message are already written as %20. The phone is URL-encoded below because it
                // comes from stored user input.
                String message = "&smstext=" + code + "%20is%20your%20Safari%20Verification%20Code.";
                String encodedPhone = URLEncoder.encode(loadLocale("passenger_phone"), "UTF-8");
                // The same number is listed twice, each entry prefixed with 249 and separated by
                // ';'.
                String phones = "&Nums=249" + encodedPhone + ";249" + encodedPhone;
                String Url = ApiCall.sms + "?user=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD" + message + "&Sender=Safari" + phones;
                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Any successful HTTP response counts as sent, and the body is not
                                // inspected. The countdown is reset to 1:59 and a new timer is
                                // started.
                                requestQueue.cancelAll(mContext);
                                loader.stop();
                                sendSMS.setVisibility(View.GONE);
                                time.setVisibility(View.VISIBLE);
                                minutes = 1;
                                second = 59;
                                timer();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loader.stop();
                        message_conn.setVisibility(View.VISIBLE);
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
                requestQueue.add(stringRequest);


            } else {
                message_conn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("ExceptionSMS", " " + e);
        }
    }

    /**
     * Each key gets its own preferences file named after the key. commit() writes synchronously
     * before returning, so a loadLocale call right after it sees the value.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key returns "", so the equals checks elsewhere never receive null from here.
     */
    public String loadLocale(String key) {
        SharedPreferences preferences = mContext.getSharedPreferences(key, MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Reports true whenever any active network exists, whether or not it actually reaches the
     * server.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
