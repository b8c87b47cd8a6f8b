/*
 * Lets the user pick Arabic or English, stores the choice under the "language" key and applies it
 * to the app's resources. Each button saves its code, reads it back and calls setLanguage.
 * setLanguage changes the default Locale and the resource configuration, starts the screen
 * recorded under "className" and finishes this one.
 */
package com.dorlabex.sd.passenger.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.dorlabex.sd.passenger.SignUpPassenger.SignUp;

import java.util.Locale;

public class Language extends AppCompatActivity {

    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        findViewById(R.id.arabic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocale("language", "ar");
                // The value is read back from preferences rather than passed directly, so
                // setLanguage gets exactly what was stored: "ar" or "en".
                setLanguage(loadLocale("language"));
            }
        });

        findViewById(R.id.english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocale("language", "en");
                setLanguage(loadLocale("language"));
            }
        });
    }

    private void setLanguage(String language) {


        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // A fresh Configuration holds only the new locale, and updateConfiguration applies it to
        // the resources that getResources returns.
        Configuration configuration = new Configuration();
        // Configuration.setLocale exists from API 17; older versions set the public locale field
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        // return to the screen that opened the language picker
        if (loadLocale("className").equals("Splash")) {
            // A className of "Splash" leads to SignUp. An unset key reads as "" and matches
            // neither branch, so the activity just closes.
            startActivity(new Intent(mContext, SignUp.class));
        }
        else if (loadLocale("className").equals("MainActivity")) {
            startActivity(new Intent(mContext, MainActivity.class));
        }
        finish();
    }

    public void saveLocale(String key, String value) {
        // Uses the key as its preferences file name, the same as the other screens, so they read
        // the same stored values.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
}
