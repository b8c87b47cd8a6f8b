/*
 * Polls the device's public address and reports a change to the server. onStartCommand schedules a
 * Timer; each tick, while StopUpDateIP reads "false", it starts GetPublicIP, which stores the
 * first line fetched from ApiCall.ipInfo in IPAddress. The tick then compares IPAddress with the
 * stored copy, and if it differs and Flag is "true", it saves the new value and posts it with the
 * customer id through getDataUpDateIP. Removing the app's task sets StopUpDateIP, and the next
 * tick cancels the timer.
 */
package com.dorlabex.sd.passenger.assisstent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Connections.getDataUpDateIP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

// ارسال ip address
public class UpDateIPAddress extends Service {

    Context mContext = this;

    // Written by GetPublicIP's background thread, read by the timer thread.
    volatile String IPAddress = "0";

    /**
     * The current timer, kept so that a repeated start can cancel it.
     */
    Timer T;



    public OkHttpClient client = new OkHttpClient();
    public OkHttpClient eagerClient = client.newBuilder()
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Replaced by a fresh instance on every report in gettingData.
     */
    public getDataUpDateIP getDataUpDateIP = new getDataUpDateIP(this);




    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // First run after 1000 ms, then every 3000 ms. A repeated onStartCommand replaces the
        // running Timer.
        if (T != null) T.cancel();
        final Timer timer = T = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only the exact text "false" keeps polling; an unset key reads as "" and cancels
                // the timer on its first run.
                if(loadLocale("StopUpDateIP").equals("false")) {
                    // The fetch runs in the background and returns at once, so the check below
                    // sees the address left by an earlier tick; a change is reported one tick or
                    // more later.
                    new GetPublicIP().execute();

                    if (!IPAddress.equals(loadLocale("IPAddress")) && loadLocale("Flag").equals("true") && !IPAddress.equals("0")) {
                        Log.w("IP New", "..............................IP New  " + IPAddress);

                        // Saved before gettingData because gettingData reads the address back from
                        // preferences.
                        saveLocale("IPAddress", IPAddress);

                        gettingData();


                    }
                }
                else{
                    // This stops this Timer. Polling stays off until onStartCommand schedules
                    // a new one.
                    timer.cancel();
                }
            }
        }, 1000, 3000);


        return START_STICKY;
    }

    public class GetPublicIP extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL whatismyip = new URL(ApiCall.ipInfo);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(
                            whatismyip.openStream()))) {
                    // Only the first line of the reply is kept; a failed request leaves the
                    // previous value in place.
                    IPAddress = in.readLine();
                } catch (Exception e) {
                    Log.w("GetPublicIP 1 ", "" + e);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.w("GetPublicIP 2 ", "" + e);
                e.printStackTrace();
            }
            return null;

        }
    }  //-------------------------End GetPublicIP

    /**
     * Failures are swallowed, and because the new address is already saved, a report that fails is
     * not retried until the address changes again.
     */
    public void gettingData() throws NullPointerException {


        try {


            getDataUpDateIP = null;
            getDataUpDateIP = new getDataUpDateIP(this);
            getDataUpDateIP.upDateIPAddress = UpDateIPAddress.this;
            FormBody formBody = new FormBody.Builder()
                    .add("CustomerID", loadLocale("CustomerID"))
                    .add("IPAddress", loadLocale("IPAddress"))
                    .build();
            getDataUpDateIP.loadDataFromServer(formBody, "UpDateIPAddress.php");

        }catch (Exception ignored){

        }
    }



    public void result(String result) {



    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Persisted, so the next tick cancels the timer, and a later onStartCommand stops on its
        // first tick unless the flag is reset to "false".
        saveLocale("StopUpDateIP","true");
        super.onTaskRemoved(rootIntent);
    }




    //-------------------Shared preferences

    public void saveLocale(String key, String data) {
        // One preferences file per key, named after the key; commit() writes before returning.
        SharedPreferences.Editor editor = getSharedPreferences(key, MODE_PRIVATE).edit();
        editor.putString(key, data);
        editor.commit();

    }

    public String  loadLocale(String key) {
        SharedPreferences settings = getSharedPreferences(key, MODE_PRIVATE);
        // Missing keys read as "".
        return settings.getString(key, "");
    }

    //-------------------End Shared preferences


}
