/*
 * Registers a passenger by phone number. The user enters a nine-digit number, and the server's
 * getforbiddenPhoneNumber.php reply decides whether that number is blocked. If it is not,
 * ConfirmCode opens: directly when a code was already sent to that same number, otherwise after a
 * new four-digit code is stored and sent by SMS. onCreate first sends returning users elsewhere
 * based on the Flag, Forbidden, Positions and CustomerName preferences. State between steps lives
 * in one-key preference files, and the onClickButton flag blocks a second check while one is
 * pending. Network failures on the check or the SMS show a dialog whose retry button repeats the
 * same call.
 */
package com.dorlabex.sd.passenger.activities;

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
import android.widget.Button;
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
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SignUp extends AppCompatActivity {
    Context mContext;
    TextView Detials, message, Phone2;
    LinearLayout sudan, messageCode, PhoneData1, PhoneData2;
    EditText Phone;
    Button Registry, finsh;
    /**
     * True while no phone check is pending. Registry sets it false before calling
     * getStatusPhoneNumber, and only the forbidden reply sets it back to true.
     */
    boolean onClickButton = true;
    /**
     * Initial Volley timeout in milliseconds (30 s), used for both the phone check and the SMS
     * request.
     */
    int timeOutVolley = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mContext = this;
        Log.w("SignUp ", "..............................................SignUp");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        forceRTLIfSupported();
        messageCode = findViewById(R.id.messageCode);
        sudan = findViewById(R.id.sudan);
        Detials = findViewById(R.id.Detials);
        message = findViewById(R.id.message);
        finsh = findViewById(R.id.finsh);
        Registry = findViewById(R.id.Registry);
        Phone = findViewById(R.id.Phone);
        PhoneData1 = findViewById(R.id.PhoneData1);
        PhoneData2 = findViewById(R.id.PhoneData2);
        Phone2 = findViewById(R.id.Phone2);
        messageCode.setVisibility(View.GONE);
        PhoneData2.setVisibility(View.GONE);

        // Routing for returning users. If Flag is true and Forbidden is false, the user goes to
        // CreateOrders when Positions is true, otherwise to MainActivity. If Flag is true with any
        // other Forbidden value, including unset, the blocked message is shown for the saved
        // phone. If Flag is not true and CustomerName is "NULL", the user goes to UpDateCustomer.
        // In every other case the sign-up form stays.
        if (loadLocale("Flag").equals("true")) {
            if (loadLocale("Forbidden").equals("false")) {

                if (loadLocale("Positions").equals("true")) {
                    startActivity(new Intent(mContext, CreateOrders.class));
                    finish();
                } else {
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                }

            } else {
                messageCode.setVisibility(View.VISIBLE);
                message.setText("+249" + loadLocale("Phone"));
                Detials.setText(mContext.getString(R.string.AllName5));
            }
        } else {
            Log.w("else SignUp ", "..............................................else SignUp");
            if (loadLocale("CustomerName").equals("NULL")) {
                Log.w("else if SignUp ", "..............................................else if SignUp");
                startActivity(new Intent(mContext, UpDateCustomer.class));
                finish();
            }
        }
        try {
            // Prefills the saved phone unless it is "0"; an unset key gives "", which leaves the
            // field empty.
            if (!loadLocale("Phone").equals("0")) {
                Phone.setText(loadLocale("Phone"));
            }
        } catch (NumberFormatException ex) {

        }

        Registry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only gets an error mark. A non-empty number must pass
                // PhoneNumberValidation, and no check may be pending, before the request starts.
                if (Phone.length() > 0) {
                    if (PhoneNumberValidation(Phone)) {
                        if (onClickButton) {

                            // Switches to the waiting state: swaps the backgrounds, replaces the
                            // input row with a read-only copy in Phone2, and shows the wait label.
                            sudan.setBackgroundResource(R.drawable.borderbutton17);
                            Phone.setBackgroundResource(R.drawable.borderbutton17);
                            Registry.setBackgroundResource(R.drawable.borderbutton16);
                            PhoneData1.setVisibility(View.GONE);
                            PhoneData2.setVisibility(View.VISIBLE);
                            Phone2.setText(Phone.getText().toString());
                            Registry.setText(mContext.getString(R.string.SignUpButtonwait));
                            onClickButton = false;
                            getStatusPhoneNumber();
                        }
                    }
                } else {
                    Phone.setError("");
                }
            }
        });
        finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the blocked message only; the form is left as it is.
                messageCode.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the typed number to the server and branches on the trimmed integer reply. Without an
     * active network it goes straight to the retry dialog.
     */
    public void getStatusPhoneNumber() {
        try {
            if (isNetworkConnected()) {
                String getUrlPhoneNumber = ApiCall.ipAddress + "getforbiddenPhoneNumber.php";
                RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest request = new StringRequest(Request.Method.POST, getUrlPhoneNumber, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cancels any queued requests whose tag is this activity's context.
                        requestQueue.cancelAll(mContext);
                        // -1 or no number: retry, 1: number is forbidden, otherwise continue registration
                        if (number(response) != -1) {
                            // A reply of 1 stores Forbidden=true, so a later onCreate with Flag
                            // true shows the blocked message at once. It also resets the button to
                            // its OK state and clears the pending flag, so another number can be
                            // tried.
                            if (number(response) == 1) {
                                saveLocale("Forbidden", "true");
                                messageCode.setVisibility(View.VISIBLE);
                                message.setText("+249" + Phone.getText().toString());
                                Detials.setText(mContext.getString(R.string.AllName5));
                                sudan.setBackgroundResource(R.drawable.border1);
                                Phone.setBackgroundResource(R.drawable.border1);
                                Registry.setBackgroundResource(R.drawable.borderbutton);
                                Registry.setText(mContext.getString(R.string.SignUpButtonOk));
                                onClickButton = true;

                            } else {
                                Log.w("getStatusPhoneNumber", "...................................else");
                                // Any other number, e.g. 0: if "save" is true and the saved Phone
                                // matches the typed one, ConfirmCode opens without a new SMS. Both
                                // values are written only after an SMS succeeds. Otherwise
                                // randomCode generates and sends a fresh code.
                                if (loadLocale("save").equals("true")) {
                                    Log.w("save", "...................................true");
                                    if (loadLocale("Phone").equals(Phone.getText().toString())) {
                                        Log.w("if", "...................................if");
                                        startActivity(new Intent(mContext, ConfirmCode.class));
                                        finish();
                                    } else {
                                        Log.w("else", "...................................else");
                                        randomCode();
                                    }

                                } else {
                                    Log.w("else else", "...................................else else");
                                    randomCode();
                                }
                            }
                        } else {
                            statusPhoneNumberFailed();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        statusPhoneNumberFailed();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Sent as the form field PhoneNumber: the typed digits without any prefix.
                        Map<String, String> postData = new HashMap<String, String>();
                        postData.put("PhoneNumber", Phone.getText().toString());
                        return postData;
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
                // Volley retries with its default count and backoff after the 30 s timeout; only
                // when those retries are used up does the error listener open the retry dialog.
                request.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            } else {
                statusPhoneNumberFailed();
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError o) {

        }
    }

    /**
     * Parses the trimmed reply as an integer, e.g. " 1\n" gives 1. Any non-numeric text, such as
     * an HTML error page, gives -1, which the caller treats as a failure.
     */
    private int number(String reply) {
        try {
            return Integer.valueOf(reply.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. Retry calls getStatusPhoneNumber
     * again, and the negative button closes the activity. onClickButton stays false meanwhile, so
     * Registry taps do nothing.
     */
    private void statusPhoneNumberFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.AllName10));
        builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(
                false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                getStatusPhoneNumber();
            }
        }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.create().show();
    }

    public void randomCode() {
        Random rand = new SecureRandom();
        // nextInt(9000) returns 0 to 8999, so the code is always four digits, 1000 to 9999: 0
        // becomes 1000 and 8999 becomes 9999.
        int code = rand.nextInt(9000) + 1000;
        // Stored under numberCode before the SMS request starts, so it is saved even when sending
        // fails.
        saveLocale("numberCode", String.valueOf(code));
        // The text is passed already URL-encoded (%20 for spaces) because sendMessageSMS puts it
        // into the query string unchanged. The number gets the 249 prefix without a "+".
        sendMessageSMS("249" + Phone.getText().toString(), code + "%20is%20your%20Safari%20Verification%20Code.");

    }

    /**
     * All data travels in the query string on ApiCall.sms; the POST has no body parameters. The
     * recipient appears twice in Nums, separated by ";".
     */
    public void sendMessageSMS(String phone, String message) {
        try {
            String txtMsg = "&smstext=" + message;
            String numbers = "&Nums=" + phone + ";" + phone;
            String msgUrl = ApiCall.sms + "?user=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD" + txtMsg + "&Sender=Safari" + numbers;
            RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
            StringRequest request = new StringRequest(Request.Method.POST, msgUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.w("Response", "ok");
                    requestQueue.cancelAll(mContext);
                    // Session keys are written only after a successful SMS call. The "save" and
                    // "Phone" values written here are what getStatusPhoneNumber checks to skip a
                    // second SMS for the same number.
                    saveLocale("save", "true");
                    saveLocale("timeFlag", "true");
                    saveLocale("messageCode", "false");
                    saveLocale("typeRegistry", "true");
                    saveLocale("OrderID", "0");
                    saveLocale("Page", "0");
                    saveLocale("Phone", Phone.getText().toString());
                    saveLocale("LatitudeBegin", String.valueOf(15.22));
                    saveLocale("LongitudeBegin", String.valueOf(32.22));
                    startActivity(new Intent(mContext, ConfirmCode.class));
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.w("volleyError", "" + volleyError.getMessage());
                    // Same retry dialog as statusPhoneNumberFailed, but Retry resends the same
                    // phone and text. The negative button only closes the dialog and keeps this
                    // screen open.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getString(R.string.AllName10));
                    builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(
                            false).setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            sendMessageSMS(phone, message);
                        }
                    }).setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            Log.w("ExceptionSMS", " " + e);
        }
    }

    // Each key is stored in its own preferences file of the same name
    public void saveLocale(String key, String value) {
        // commit writes synchronously, so ConfirmCode, started right after the saves in the SMS
        // response handler, can read them.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Unset keys return "", so on a fresh install comparisons against "true", "false" or
        // "NULL" are all false.
        return prefs.getString(key, "");
    }

    /**
     * Accepts exactly nine characters whose first is 9 or 1: 912345678 passes, while 812345678 and
     * 91234567 fail. On failure it marks the field with an error and shows a toast.
     */
    public boolean PhoneNumberValidation(EditText phone) {
        if (phone.getText().length() != 9) {
            phone.setError("");
            Toast.makeText(mContext, mContext.getString(R.string.inCorrectPhoneNumber), Toast.LENGTH_LONG).show();
            return false;
        } else if (phone.getText().length() == 9) {
            if (!phone.getText().toString().substring(0, 1).equals("9") && !phone.getText().toString().substring(0, 1).equals("1")) {
                phone.setError("");
                Toast.makeText(mContext, mContext.getString(R.string.inCorrectPhoneNumber), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private void forceRTLIfSupported() {
        // Layout direction can only be set from API 17; older versions keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some active network exists, not that the server can be reached. A null
        // result sends the caller to the retry dialog.
        return cm.getActiveNetworkInfo() != null;
    }
}
