package com.dorlabex.sd.passenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;


import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.github.nkzawa.socketio.client.IO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app's screens under Robolectric against the stand-in server that Maven starts on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceFilter.class)
public abstract class AppTest {
    public static final String SERVER = "http://127.0.0.1:" + System.getProperty("stub.http", "18080");

    /** Robolectric's own Filter shadow filters on the calling thread; a device filters on a worker thread, as Places needs. */
    @Implements(Filter.class)
    public static class DeviceFilter {
        @RealObject Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            reflector(FilterReflector.class, real).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    /** The device's identity, which a real device has and Robolectric leaves unset. */
    @Before
    public void device() throws Exception {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31");
        IO.socket(ApiCall.IP).off(); // the app's one socket outlives a test: a new process starts without listeners
    }

    /** GET (or POST with an empty body) to the stand-in server, e.g. the driver or the last SMS. */
    public static String server(String path) {
        for (int attempt = 0; ; attempt++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) in.transferTo(out);
                    return out.toString(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                if (attempt > 100) throw new AssertionError("stand-in server not reachable: " + e);
                sleep(200);
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app keeps each preference in a file named after its key. */
    public static void pref(String key, String value) {
        context().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String pref(String key) {
        return context().getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
    }

    /** Runs the main looper (and lets network and timer threads work) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    /** Moves the main looper's clock on, for the app's postDelayed work. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the given one started last, or null. */
    public static String startedBy(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
