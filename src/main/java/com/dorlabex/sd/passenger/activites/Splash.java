/*
 * Startup screen that applies the saved language, shows an animated loader, and after a delay
 * posts to the server's loading endpoint. The reply's token, settings and trip status are stored
 * through saveLocale, and saved flags then pick the next screen: the walkthrough, language choice,
 * verification, registration, the trip map, the update prompt or the main screen. A failed or
 * unsuccessful reply, or no network, shows a retry panel whose buttons either call loading() again
 * or only hide it. Each saved key lives in its own preferences file, which other screens read back
 * the same way.
 */
package com.dorlabex.sd.passenger.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.dorlabex.sd.passenger.SignUpPassenger.Register;
import com.dorlabex.sd.passenger.SignUpPassenger.VerificationCode;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.walkthrow.ViewPagerDemo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    /**
     * The activity itself, used as the context for Glide, intents, the request queue and the
     * connectivity service.
     */
    Context mContext = this;
    /**
     * Compared with the server's "version". It stays null if the package lookup fails, and then
     * equals() returns false, so the Version screen is chosen.
     */
    String curVersion;
    int SPLASH_TIME_OUT = 5000;
    LinearLayout message_conn;
    ImageView progressBarGif;
    /**
     * Created with the activity on the main thread, so the delayed loading() runs there too.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Records Splash as the current screen under both keys.
        saveLocale("class", "Splash");
        saveLocale("className", "Splash");

        // Only a saved "ar" or "en" is applied as it is. Any other value, including "" on first
        // run, is replaced by the device language, which is saved and applied even when it is
        // neither. For example, a French device saves "fr".
        if (loadLocale("language").equals("ar") || loadLocale("language").equals("en")) {
            setLanguage(loadLocale("language"));
        } else {
            saveLocale("language", getAppLanguage());
            setLanguage(loadLocale("language"));

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Changing the color of status bar
            final int DEFAULT_SYSTEM_UI_VISIBILITY = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(DEFAULT_SYSTEM_UI_VISIBILITY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        try {
            // If the lookup throws, curVersion keeps its null value.
            curVersion = getPackageManager().getPackageInfo("com.dorlabex.sd.passenger", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        message_conn = findViewById(R.id.message_conn);
        // The retry panel stays hidden until a request fails or no network is found.
        message_conn.setVisibility(View.GONE);
        progressBarGif = findViewById(R.id.progressBarGif);
        // Glide plays the animated drawable in the image view.
        Glide.with(mContext).load(R.drawable.gif_2).into(progressBarGif);
        // The first request starts 5000 ms after creation, unless the screen was destroyed first. It
        // runs on the main thread, like every call to loading().
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading();
            }
        }, SPLASH_TIME_OUT);
        findViewById(R.id.re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the panel and starts a new request.
                message_conn.setVisibility(View.GONE);
                loading();
            }
        });
        findViewById(R.id.no_re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only hides the panel. No request is pending afterwards, so the screen stays
                // as it is.
                message_conn.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed loading() so it cannot start a request or navigate after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * After setLanguage has run, this reflects the applied language, because Locale.setDefault
     * changes the default.
     */
    public String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Sets the default locale and writes a configuration that holds only the locale into the
     * resources. Strings loaded after this use that language.
     */
    private void setLanguage(String language) {

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        // setLocale is used from API 17 on; older devices set the public field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * With no network, the retry panel is shown and nothing is sent. Requests go to the app's one
     * request queue.
     */
    public void loading() {
        try {
            if (isNetworkConnected()) {
                String URL = ApiCall.ipAddress + "loading";

                RequestQueue Queue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the raw reply before it is parsed.
                        Log.e("loading", "" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The token is saved before success is checked, so it is stored even
                            // when the reply is unsuccessful.
                            saveLocale("token_api", jsonObject.getString("token"));
                            if (jsonObject.getBoolean("success")) {
                                saveLocale("key", jsonObject.getString("key"));
                                saveLocale("call_center", jsonObject.getString("call_center"));
                                // The "jSONArray" value is stored as a string, without parsing,
                                // under "carArray".
                                saveLocale("carArray", jsonObject.getString("jSONArray"));
                                // Stored as text and parsed back into an int in the trip branch
                                // below.
                                saveLocale("status_trip", String.valueOf(jsonObject.getInt("status")));

                                // Unless "walkThrow" holds exactly "true", the walkthrough is
                                // shown instead.
                                if (loadLocale("walkThrow").equals("true")) {
                                    if (loadLocale("registry").equals("VerificationCode")) {
                                        startActivity(new Intent(mContext, VerificationCode.class));

                                    } else if (loadLocale("registry").equals("Register")) {
                                        startActivity(new Intent(mContext, Register.class));

                                    } else if (loadLocale("registry").equals("MainActivity")) {
                                        // A step_trip of "0" means no trip is tracked, so only the
                                        // version decides between the Version and main screens.
                                        if (loadLocale("step_trip").equals("0")) {
                                            if (!jsonObject.getString("version").equals(curVersion)) {
                                                Log.e("Version", "............Version");
                                                startActivity(new Intent(mContext, Version.class));

                                            } else {
                                                Log.e("MainActivity", "...............MainActivity");
                                                startActivity(new Intent(mContext, MainActivity.class));
                                            }
                                        } else {
                                            // Maps the server status to a local step: 1→2, 2→3,
                                            // 3→4, 4→5, 6→6. Any other status, such as 0 or 5,
                                            // leaves step_trip unchanged.
                                            int status = Integer.valueOf(loadLocale("status_trip"));
                                            if (status == 1) {
                                                saveLocale("step_trip", "2");
                                            } else if (status == 2) {
                                                saveLocale("step_trip", "3");
                                            } else if (status == 3) {
                                                saveLocale("step_trip", "4");
                                            } else if (status == 4) {
                                                saveLocale("step_trip", "5");
                                            } else if (status == 6) {
                                                saveLocale("step_trip", "6");
                                            }

                                            // Only when new_trip is "1" does the flow go to the
                                            // map. The countdown values are clamped at zero: an
                                            // m_time of -3 saves "0", and 7 saves "7".
                                            if (loadLocale("new_trip").equals("1")) {
                                                if (jsonObject.getInt("m_time") > 0) {
                                                    saveLocale("m_time", String.valueOf(jsonObject.getInt("m_time")));
                                                } else {
                                                    saveLocale("m_time", String.valueOf(0));
                                                }
                                                if (jsonObject.getInt("s_time") > 0) {
                                                    saveLocale("s_time", String.valueOf(jsonObject.getInt("s_time")));
                                                } else {
                                                    saveLocale("s_time", String.valueOf(0));
                                                }

                                                saveLocale("from_class", "Splash");
                                                startActivity(new Intent(mContext, MapsActivity.class));
                                            } else {
                                                // With no new trip, the step is reset to "0", and
                                                // the same version check as above picks the next
                                                // screen.
                                                saveLocale("step_trip", "0");
                                                if (!jsonObject.getString("version").equals(curVersion)) {
                                                    Log.e("Version", "............Version");
                                                    startActivity(new Intent(mContext, Version.class));
                                                } else {
                                                    Log.e("MainActivity", "...............MainActivity");
                                                    startActivity(new Intent(mContext, MainActivity.class));
                                                }
                                            }
                                        }
                                    } else {
                                        // Any other registry value, including "" when none is
                                        // saved, leads to language selection.
                                        saveLocale("className", "Splash");
                                        startActivity(new Intent(mContext, Language.class));
                                    }
                                } else {
                                    Log.e("ViewPagerDemo", "////////..ViewPagerDemo");
                                    startActivity(new Intent(mContext, ViewPagerDemo.class));
                                }

                                // The screen closes only after a successful reply. On failure it
                                // stays so the user can retry.
                                finish();
                            } else {
                                Log.e("else", "else");
                                message_conn.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Log.e("Splash-Ex", "" + e);
                            message_conn.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on a network error, an HTTP error or a timeout after the
                        // retries.
                        Log.e("Error", "" + error.getMessage());
                        message_conn.setVisibility(View.VISIBLE);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();

                        if (loadLocale("registry").equals("MainActivity")) {
                            if (loadLocale("step_trip").equals("0")) {
                                params.put("tripId", "0");
                            } else {
                                params.put("tripId", loadLocale("tripId"));
                            }
                            params.put("passengerId", loadLocale("passengerId"));
                        } else {
                            params.put("tripId", "0");
                            params.put("passengerId", "0");
                        }

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        // The form-encoded content type matches the map returned by getParams.
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        headers.put("Authorization", "NULL");
                        return headers;
                    }
                };
                // Each attempt may wait up to 30000 ms before Volley retries, using its default
                // retry count and backoff.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Queue.add(request);
            } else {
                Log.e("Error", "Error");
                // With no active network nothing is sent, and the panel is shown at once.
                message_conn.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Only logs; the retry panel is not shown for errors thrown here.
            Log.e("Exception", "Exce");
        }
    }

    /**
     * Each key is written to its own preferences file named after the key. commit() writes
     * synchronously, so a value saved just before startActivity is already stored when the next
     * screen reads it.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key was never saved, which sends the equals() checks above to their else
     * branches.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * True whenever any active network exists. It does not check whether the server can be
     * reached.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
