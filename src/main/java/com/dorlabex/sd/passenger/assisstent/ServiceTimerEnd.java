package com.dorlabex.sd.passenger.assisstent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts up "CounterTime5" and "CounterTime6" once a second while "Wating3" is "true". There is no
 * upper limit.
 */
public class ServiceTimerEnd extends Service {
    int minutes, seconds;
    Context mContext = this;
    boolean runer = true;
    Timer T;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start (a new status 5, or onTrimMemory) replaces the running count.
        if (T != null) T.cancel();
        final Timer timer = T = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Timer();
                // Only "false" cancels the timer. With an unset key the else branch logs every
                // second and nothing is counted.
                if (loadLocale("Wating3").equals("false")) {
                    timer.cancel();
                }
            }
        }, 1000, 1000);
        return START_STICKY;
    }


    private void Timer() {

        if (loadLocale("Wating3").equals("true")) {
            Log.w("Timer...... 3", "Timer...... 3");
            // An unset counter reads as "", and Integer.valueOf throws NumberFormatException,
            // which ends the Timer thread.
            minutes = Integer.valueOf(loadLocale("CounterTime5"));
            seconds = Integer.valueOf(loadLocale("CounterTime6"));
            // Example: 7 and 59 become 8 and 0. Any other second value just increments, so a
            // stored value above 59 keeps climbing.
            if (seconds == 59) {
                ++minutes;
                saveLocale("CounterTime5", String.valueOf(minutes));
                saveLocale("CounterTime6", String.valueOf(0));
            } else {
                ++seconds;
                saveLocale("CounterTime6", String.valueOf(seconds));
            }
        } else
            Log.w("else...... 3", "else...... 3");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Restarts on memory pressure. On a running service onStartCommand replaces the running
        // Timer, so the counter keeps advancing once a second.
        startService(new Intent(mContext, ServiceTimerEnd.class));
        Log.w("onTrimMemory...........", "...............ServiceTimerEnd  onTrimMemory");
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
