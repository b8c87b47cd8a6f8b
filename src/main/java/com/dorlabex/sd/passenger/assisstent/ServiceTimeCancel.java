/*
 * Counts a stored minutes:seconds value up once a second in "CounterTime7" and "CounterTime8".
 * When it reaches exactly 1:30, it marks "FinshTime" as "true" and, if "DeleteORDER" is "true",
 * posts a cancelTrip request. onStartCommand schedules the one-second Timer, each tick runs
 * Timer(), and the task cancels itself once "FinshTime" is "true". The count is never reset here,
 * so its starting values are whatever was stored before the service started.
 */
package com.dorlabex.sd.passenger.assisstent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceTimeCancel extends Service {
    int minutes, seconds;
    Context mContext = this;
    Timer T;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start for a new order replaces the count still running for an earlier one.
        if (T != null) T.cancel();
        final Timer timer = T = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Timer();
                // A "true" already stored from an earlier run cancels the timer right after its
                // first tick.
                if (loadLocale("FinshTime").equals("true")) {
                    timer.cancel();
                }
            }
        }, 1000, 1000);
        return START_STICKY;
    }

    private void Timer() {
        // Both counters must already hold integer strings, because an unset key makes
        // Integer.valueOf throw.
        minutes = Integer.valueOf(loadLocale("CounterTime7"));
        seconds = Integer.valueOf(loadLocale("CounterTime8"));

        // Seconds roll over from 59 to 0 as the minute goes up, so 0:59 becomes 1:00. In that case
        // the local seconds stays 59, which cannot match the 1:30 test below.
        if (seconds == 59) {
            ++minutes;
            saveLocale("CounterTime7", String.valueOf(minutes));
            saveLocale("CounterTime8", String.valueOf(0));
        } else {
            ++seconds;
            saveLocale("CounterTime8", String.valueOf(seconds));
        }

        // Only the tick that lands exactly on 1:30 fires, as when 1:29 becomes 1:30 here. A count
        // started past 1:30 never matches and keeps ticking while "FinshTime" is not "true".
        if (minutes == 1 && seconds == 30) {
            Log.w("Timer ", "......................  Oky");
            saveLocale("FinshTime", "true");

            if (loadLocale("DeleteORDER").equals("true"))
                DeleteOrder();
        }

    }

    private void DeleteOrder() {
        RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        // Both the response and any error are only logged, and nothing here retries.
        StringRequest request = new StringRequest(Request.Method.POST, ApiCall.ipAddress + "cancelTrip", new Response.Listener<String>() {
            public void onResponse(String Response) {
                Log.w("DeleteOrder ", "" + Response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("DeleteOrder ", "" + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("passengerId", loadLocale("CustomerID"));
                params.put("tripId", loadLocale("OrderID"));
                params.put("driverId", loadLocale("driverId"));
                params.put("tocken", loadLocale("tocken"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The stored token is sent both as the "tocken" form field and as the
                // Authorization header value.
                headers.put("Authorization", loadLocale("tocken"));
                return headers;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Restarting a running service re-enters onStartCommand, which replaces the Timer. If
        // "FinshTime" is already "true", the new timer ticks once, advancing the count by a
        // second, and then cancels.
        startService(new Intent(mContext, ServiceTimeCancel.class));
        Log.w("onTrimMemory...........", "...............ServiceTimeCancel  onTrimMemory");
    }

    public void saveLocale(String key, String value) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public String loadLocale(String key) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");

    }


}
