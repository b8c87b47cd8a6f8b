/*
 * Runs the phone-number confirmation screen: the user types the code, and it is checked against
 * the code stored under "numberCode". A 2-second timer in codeCheck compares the two and, on a
 * match, starts one server call, chosen by the stored "typeRegistry" value: Registry signs up a
 * new passenger, and upDatePhone changes the phone number of an existing customer. Both calls open
 * LoadingData and finish on success, or show a retry dialog on failure. DelayTask runs a progress
 * bar for about 18 seconds at the same time and then shows the no-code hint. All state passes
 * through one-key SharedPreferences files written by saveLocale and read by loadLocale.
 */
package com.dorlabex.sd.passenger.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ConfirmCode extends AppCompatActivity {
    Context mContext;
    Activity mActivity;
    EditText confirmCode;
    TextView message;
    /**
     * Set to true on the UI thread just before the single upload starts. It blocks any second
     * upload and tells the timer task to cancel itself.
     */
    boolean runer=false;
    TextView Phone;
    TextView noCode;
    ProgressBar progressBar;
    LinearLayout messageCode;
    Button confirmCode2;
    Button finsh;
    /**
     * Both values are parsed from decimal text, so they compare as numbers: a typed "0123" equals
     * a stored "123".
     */
    int codeInsert, codeMessage;
    /**
     * Volley's initial socket timeout in milliseconds, used by both server requests.
     */
    int timeOutVolley = 30000;//0.5 min
    /**
     * Created only when a network is active, so it stays null if the user never gets past the
     * no-network dialog; onDestroy checks for this.
     */
    Timer myT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_code);
        mContext = this;
        mActivity=this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        /////////// 23 M cange color status ///////////////////
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        ///////////////////////////////////////////////////////
        forceRTLIfSupported();
        confirmCode=(EditText) findViewById(R.id.ConfirmCode1);
        confirmCode2=(Button) findViewById(R.id.ConfirmCode2);
        finsh=findViewById(R.id.finsh);
        confirmCode2.setVisibility(View.GONE);
        Phone=(TextView) findViewById(R.id.Phone);
        noCode=(TextView) findViewById(R.id.noCode);
        message=(TextView) findViewById(R.id.message);
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        messageCode=findViewById(R.id.messageCode);
        noCode.setVisibility(View.GONE);
        messageCode.setVisibility(View.GONE);
        saveLocale("Switch", "false");
        // The time line is built only when some other screen has set "timeFlag" to "true"; after
        // that the stored text is reused until the flag is set again.
        if (loadLocale("timeFlag").equals("true")){
            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR runs from 0 to 11, so midnight and noon map to 12; at 00:05 this gives
            // hour 12, min "05" and the AM string (ConfirmCodeMessage5).
            int hour      = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);   // 12 hours, with AM/PM below
            String min   = String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE));
            int AM_PM     = calendar.get(Calendar.AM_PM);         // 0:AM, 1:PM
            String timeOfDay = null;
            if (AM_PM==0){
                timeOfDay=mContext.getString(R.string.ConfirmCodeMessage5);
            }else{
                timeOfDay=mContext.getString(R.string.ConfirmCodeMessage6);
            }
            saveLocale("currentTime", mContext.getString(R.string.ConfirmCodeMessage2)+" "+hour+":"+min+" "+timeOfDay+".");
            saveLocale("timeFlag","false");
        }

        message.setText(loadLocale("currentTime"));
        /////////////REad Message
        try {
            // The panel shows only if an earlier visit already stored "true", so it stays hidden
            // on the first opening and shows on later ones.
            if (loadLocale("messageCode").equals("true")){
                messageCode.setVisibility(View.VISIBLE);
            }
        }catch (NumberFormatException e){

        }
        saveLocale("messageCode","true");
        ////////////////
        codeCheck();
        // The stored number is kept without a country code, so +249 is added here only for
        // display.
        Phone.setText("+249"+loadLocale("Phone"));
        // Starts the progress countdown alongside the code check; the two don't depend on each
        // other.
        new DelayTask().execute();

        finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageCode.setVisibility(View.GONE);

            }
        });
    }
    /////////////////////
    public class DelayTask extends AsyncTask<Void, Integer, String> {
        int count = 0;


        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }



        protected String doInBackground(Void... unused) {

            // The loop runs for count 0 through 1800, which is 1801 passes, so about 1801 × 10 ms
            // ≈ 18 s, plus the time the scheduler adds.
            while (count <= 1800) {

                // The posted runnable reads count when it runs on the UI thread, not when it is
                // posted, so the hint appears on whichever pass first sees 1800 or more.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        if (count >= 1800) {
                            progressBar.setVisibility(View.GONE);
                            noCode.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SystemClock.sleep(10);
                count++;
                // Values from 1 to 1801 go to onProgressUpdate; how full the bar looks depends on
                // its maximum, which the layout sets.
                publishProgress(count);
            }
            return "Complete";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }
    }
    //////////////////////////////////////////////////////////////////
    private void codeCheck(){
        if (isNetworkConnected()) {
            myT = new Timer();
            // The first check runs after 1 s and then every 2 s on the Timer thread. The view work
            // is posted to the UI thread, because views must not be touched from the Timer thread.
            myT.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Needs at least two typed characters before parsing, so a single
                            // digit never triggers a comparison.
                            if (confirmCode.length() > 1) {
                                codeInsert=Integer.valueOf(confirmCode.getText().toString());
                                codeMessage=Integer.valueOf(loadLocale("numberCode"));
                                if (codeMessage==codeInsert){
                                    confirmCode.setVisibility(View.GONE);
                                    confirmCode2.setText(String.valueOf(codeInsert));
                                    confirmCode2.setVisibility(View.VISIBLE);
                                    /////////////// upload /////////
                                    if (loadLocale("typeRegistry").equals("true")){
                                        saveLocale("typeRegistry","null");
                                        if (!runer) {
                                            runer=true;
                                            Registry();
                                        }
                                    }else if (loadLocale("typeRegistry").equals("false")){
                                        saveLocale("typeRegistry","null");
                                        if (!runer) {
                                            runer=true;
                                            upDatePhone();
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // This check runs right after posting, possibly before the posted runnable has
                    // set runer, so the timer may stop only on the next tick that sees runer true.
                    if (runer) {
                        myT.cancel();
                    }
                }
            }, 1000, 2000);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.AllName10));
            builder.setMessage(mContext.getString(R.string.AllName11))
                    .setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            codeCheck();
                        }
                    });
            builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**********************************************Registry*********************************************/
    public void Registry(){
        try {
            String url = ApiCall.ipAddress+"signUpPassenger";
            final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    requestQueue.cancelAll(mContext);
                    if (s != null) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            // getString throws if either key is missing, which sends the flow to
                            // the retry dialog in the catch block below instead of saving half the
                            // data.
                            String PassengerId = obj.getString("passengerId");
                            String tocken = obj.getString("tocken");
                            // Sets "signUp" to "true", stores the new id under "CustomerID" (the
                            // key upDatePhone sends later) and stores the token. All of this
                            // happens before LoadingData starts, so it can read these values.
                            saveLocale("signUp","true");
                            saveLocale("CustomerID",PassengerId);
                            saveLocale("tocken",tocken);
                            saveLocale("save","false");
                            startActivity(new Intent(mContext, LoadingData.class));
                            finish();
                        } catch (Exception e) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(mContext.getString(R.string.AllName10));
                            builder.setMessage(mContext.getString(R.string.AllName11))
                                    .setCancelable(false)
                                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                            Registry();
                                        }
                                    });
                            builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.AllName10));
                        builder.setMessage(mContext.getString(R.string.AllName11))
                                .setCancelable(false)
                                .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        Registry();
                                    }
                                });
                        builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getString(R.string.AllName10));
                    builder.setMessage(mContext.getString(R.string.AllName11))
                            .setCancelable(false)
                            .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    Registry();
                                }
                            });
                    builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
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
                    // Sent as form fields, which matches the form-urlencoded Content-Type set in
                    // getHeaders.
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("Phone",loadLocale("Phone"));
                    param.put("SerialNumber",loadLocale("SerialNumber"));
                    return param;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("Authorization", "NULL");
                    return params;
                }
            };
            // Keeps Volley's default retry count and backoff but waits 30 s for each attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }catch(Exception | OutOfMemoryError e){
        }
    }
    /**********************************************UpDatePhone*********************************************/
    public void upDatePhone(){
        try {
            String url = ApiCall.ipAddress+"UpDatePhone.php";
            final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    requestQueue.cancelAll(mContext);
                    if (!s.equals("-1")) {
                        saveLocale("save","false");
                        saveLocale("Flag","true");
                        startActivity(new Intent(mContext, LoadingData.class));
                        finish();
                    }else{
                        upDatePhoneFailed();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    upDatePhoneFailed();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("CustomerID", loadLocale("CustomerID"));
                    param.put("PhoneNew",loadLocale("Phone"));
                    return param;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }catch(Exception | OutOfMemoryError e){

        }
    }
    /**
     * Retry dialog for the phone update: the positive button sends the same request again, and the
     * negative button only closes the dialog, leaving the user on this screen.
     */
    private void upDatePhoneFailed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.AllName10));
        builder.setMessage(mContext.getString(R.string.AllName11))
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        upDatePhone();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myT != null) {
            myT.cancel();
        }
    }
    /**********************************************Local*********************************************/
    public void saveLocale(String key,String value){
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        editor.commit();
    }
    /**
     * Returns an empty string for a key never saved, so the equals checks in this class see "" and
     * not null.
     */
    public String loadLocale(String key){
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key,"");
    }
    ///////////Orientation RTL//////////////
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    /////////////Test Internt///////////////////
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }
}
