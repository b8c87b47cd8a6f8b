/*
 * Counts a stored minutes:seconds value down once a second while the "Wating1" preference is
 * "true". The live count is kept in the "CounterTime1" and "CounterTime2" preferences rather than
 * in memory. onStartCommand starts a fresh one-second Timer, and each tick runs Timer(). The task
 * cancels itself once "Wating1" becomes "false".
 */
package com.dorlabex.sd.passenger.assisstent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceTime extends Service {
    /**
     * Scratch copies reloaded from preferences on every tick; the preferences hold the real count.
     */
    int minutes, seconds;
    Context mContext = this;
    /**
     * Gates Timer() and is set back to true on every start.
     */
    boolean runer = true;
    Timer T;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start (a new status 1, or onTrimMemory) replaces the running count.
        if (T != null) T.cancel();
        runer = true;
        final Timer timer = T = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Timer();
                if (loadLocale("Wating1").equals("false")) {
                    // Only "false" cancels the timer. An unset key keeps it ticking and logging
                    // every second.
                    timer.cancel();
                }
            }
        }, 1000, 1000);
        // START_STICKY asks the system to recreate the service after it is killed, with
        // onStartCommand run again. The count then resumes from the stored preferences.
        return START_STICKY;
    }


    private void Timer() {
        if (runer) {
            if (loadLocale("Wating1").equals("true")) {
                if (runer) {
                    Log.w("Timer...... 1", "Timer...... 1");
                    // Both counters must hold integer strings by now, because Integer.valueOf
                    // throws NumberFormatException on an unset key.
                    minutes = Integer.valueOf(loadLocale("CounterTime1"));
                    seconds = Integer.valueOf(loadLocale("CounterTime2"));

                    // For example, 1:00 takes the second branch to 0:59, and the seconds then fall
                    // to 0:00. That becomes -1:59, and the tick after that sees minutes at -1 and
                    // stops.
                    if (minutes >= 0 && seconds > 0) {
                        --seconds;
                        saveLocale("CounterTime2", String.valueOf(seconds));
                    } else if (minutes >= 0) {
                        --minutes;
                        saveLocale("CounterTime1", String.valueOf(minutes));
                        saveLocale("CounterTime2", String.valueOf(59));

                    } else {
                        saveLocale("CounterTime1", String.valueOf(-1));
                        // runer stops this count only. The next start (a new status 1) counts
                        // again.
                        runer = false;
                    }
                }


            } else
                Log.w("else...... 1", "else...... 1");

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // startService on a running service calls onStartCommand again, which replaces the running
        // Timer with a new one.
        startService(new Intent(mContext, ServiceTime.class));
        Log.w("onTrimMemory...........", "...............ServiceTime onTrimMemory");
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
