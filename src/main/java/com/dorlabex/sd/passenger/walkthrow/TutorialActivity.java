/*
 * Shows a four-page image walkthrough in a ViewPager with a circle indicator, then opens the
 * screen that matches the saved registration and trip state. Every flag is a string in
 * SharedPreferences and goes through loadLocale and saveLocale. If walkThrow already reads "true",
 * onCreate routes at once through next. Otherwise the sign-up button stores "true" and routes the
 * same way, so the walkthrough appears only until it is dismissed once.
 */
package com.dorlabex.sd.passenger.walkthrow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.SignUpPassenger.Register;
import com.dorlabex.sd.passenger.SignUpPassenger.VerificationCode;
import com.dorlabex.sd.passenger.activites.Language;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.dorlabex.sd.passenger.activites.MapsActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends AppCompatActivity {
    Context mContext;

    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        mContext=this;
        //to made status bar icons dark
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            // OR keeps the flags already set on the decor view while adding the light-status-bar
            // flag.
            int flag= decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flag);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        forceRTLIfSupported();
    // finish() inside next does not return from onCreate, so the pager below is still built while
    // the activity closes.
    if(loadLocale("walkThrow").equals("true")) {
        Log.e("TutorialActivity","...........................TutorialActivity");
        next();
    }
        View finish = findViewById(R.id.sign_up_btn);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLocale("walkThrow", "true");
                next();
            }
        });

        mPager = (ViewPager) findViewById(R.id.tutorial_pager);
        mPager.setOffscreenPageLimit(3);
        mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
        titleIndicator.setViewPager(mPager);
    }

    /**
     * Picks the next screen from "registry": VerificationCode, Register or MainActivity, and
     * Language for any other value, including an unset "". For MainActivity with a non-"0"
     * step_trip, it advances step_trip from status_trip. It then opens MapsActivity when new_trip
     * is "1", or resets step_trip to "0" and opens MainActivity. This activity is finished on
     * every path.
     */
    private void next() {
        if (loadLocale("registry").equals("VerificationCode")) {
            startActivity(new Intent(mContext, VerificationCode.class));
        } else if (loadLocale("registry").equals("Register")) {
            startActivity(new Intent(mContext, Register.class));
        } else if(loadLocale("registry").equals("MainActivity")){
            if(loadLocale("step_trip").equals("0")) {
                startActivity(new Intent(mContext, MainActivity.class));
            }else{
                // status_trip must hold an integer string, because "" or other text makes
                // Integer.valueOf throw. Example: status_trip 3 stores step_trip "4", while 5
                // leaves step_trip unchanged.
                int status_trip=Integer.valueOf(loadLocale("status_trip"));
                if(status_trip==1)
                    saveLocale("step_trip","2");
                else if(status_trip==2)
                    saveLocale("step_trip", "3");
                else if(status_trip==3)
                    saveLocale("step_trip", "4");
                else if(status_trip==4)
                    saveLocale("step_trip", "5");
                else if(status_trip==6)
                    saveLocale("step_trip", "6");

                if(loadLocale("new_trip").equals("1"))
                    startActivity(new Intent(mContext, MapsActivity.class));
                else{
                    saveLocale("step_trip", "0");
                    Log.e("","");
                    startActivity(new Intent(mContext, MainActivity.class));

                }
            }
        }else {
            saveLocale("className", "Splash");
            startActivity(new Intent(mContext, Language.class));
        }
        finish();
    }
    /**
     * Each key lives in its own private preferences file of the same name, and a missing key reads
     * as "", so callers can compare with equals.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs = getSharedPreferences(key,
                Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
    /**
     * commit writes synchronously, so the value is stored before next() reads it or starts another
     * activity.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * On API 17 and later, the whole window is laid out right to left, whatever the device locale.
     */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        }
    }
}
