/*
 * Runs an image walkthrough with its own dot indicator and its own next, skip and finish buttons,
 * then routes the user onward from saved state. Both onCreate and next branch on the
 * SharedPreferences values registry, step_trip, status_trip and new_trip, each kept in a private
 * preferences file named after its key. onCreate wires the pager to a ViewPagerAdapter and
 * registers this activity for page changes. On each page change the highlighted dot moves, and on
 * the last page next and skip are swapped for finish. Skip and finish both store walkThrow "true"
 * before calling next, so the walkthrough appears only until it is dismissed once.
 */
package com.dorlabex.sd.passenger.walkthrow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.SignUpPassenger.Register;
import com.dorlabex.sd.passenger.SignUpPassenger.VerificationCode;
import com.dorlabex.sd.passenger.activites.Language;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.dorlabex.sd.passenger.activites.MapsActivity;

public class ViewPagerDemo extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager intro_images;
    private ViewPagerAdapter mAdapter;
    private LinearLayout pager_indicator;
    private Button skip;
    private int dotsCount;
    /**
     * Holds one ImageView per page, filled by setUiPageViewController and indexed by page position
     * in onPageSelected.
     */
    private ImageView[] dots;
    private Button btnNext;
    private Button btnFinish;
    private int[] mImageResources = {
            R.drawable.wolk_throw_1,
            R.drawable.wolk_throw_2,
            R.drawable.wolk_throw_3,
            R.drawable.wolk_throw_4
    };

    /**
     * Set at construction; calls through it to getSharedPreferences work from onCreate on, once
     * the base context has been attached.
     */
    Context mContext=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_demo);
        // Keeps whatever orientation the screen has when the walkthrough opens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        //to made status bar icons dark
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            // OR keeps the existing decor flags while adding the light-status-bar flag.
            int flag= decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flag);
            getWindow().setStatusBarColor(Color.WHITE);
        }


        // A walkthrough already finished or skipped ("true") routes away here and closes this
        // screen. An unset flag reads as "" and the walkthrough is shown.
        if(loadLocale("walkThrow").equals("true")) {
            Log.e("ViewPagerDemo","...........................ViewPagerDemo");
            // Repeats the branches of next() one by one, so a routing change has to be made in
            // both places.
            if (loadLocale("registry").equals("VerificationCode")) {
                startActivity(new Intent(mContext, VerificationCode.class));
            } else if (loadLocale("registry").equals("Register")) {
                startActivity(new Intent(mContext, Register.class));
            } else if(loadLocale("registry").equals("MainActivity")){
                if(loadLocale("step_trip").equals("0")) {
                    startActivity(new Intent(mContext, MainActivity.class));
                }else{
                    // status_trip must parse as an integer, or Integer.valueOf throws. Example:
                    // status_trip 1 stores step_trip "2", while 5 or 0 leaves step_trip as it was.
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
                        startActivity(new Intent(mContext, MainActivity.class));

                    }
                }
            }else {
                saveLocale("className", "Splash");
                startActivity(new Intent(mContext, Language.class));
            }
            // finish() does not return from onCreate, so the pager and buttons below are still set
            // up while the activity closes.
            finish();
        }

        intro_images = (ViewPager) findViewById(R.id.pager_introduction);
        btnNext = findViewById(R.id.next);
        btnFinish = findViewById(R.id.finish);
        skip = findViewById(R.id.skip);
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        // mAdapter must exist before setUiPageViewController, which sizes the dots from its count.
        mAdapter = new ViewPagerAdapter(ViewPagerDemo.this, mImageResources);
        intro_images.setAdapter(mAdapter);

        // This runs before the listener is registered, so onPageSelected does not fire for page 0,
        // and setUiPageViewController highlights the first dot instead.
        intro_images.setCurrentItem(0);
        intro_images.setOnPageChangeListener(this);
        setUiPageViewController();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward one page. onPageSelected hides this button on the last page, so in
                // practice it acts from the earlier pages.
                intro_images.setCurrentItem(intro_images.getCurrentItem() < dotsCount ? intro_images.getCurrentItem() + 1
                        : 0);


            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLocale("walkThrow","true");
                next();
            }
        });

        // Skip ends the walkthrough exactly as finish does, but from any page before the last.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveLocale("walkThrow","true");
                next();
            }
        });


    }

    /**
     * Same routing as the launch check in onCreate: registry selects VerificationCode, Register,
     * MainActivity or, for anything else, Language. In the trip case it may rewrite step_trip
     * first. The activity is always finished afterwards, so Back does not return to the
     * walkthrough.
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
                // Example: status_trip 4 stores step_trip "5" before new_trip decides between
                // MapsActivity and MainActivity.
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
     * Adds one unselected dot per adapter page to pager_indicator, with 4-pixel side margins, then
     * marks the first. At least one page is needed, since dots[0] is read.
     */
    private void setUiPageViewController() {

        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears every dot and then lights the one at position; for example, page 2 lights
        // dots[2].
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        // With four pages, position 3 gives 3 + 1 == 4, so only finish shows; earlier pages show
        // next and skip instead.
        if (position + 1 == dotsCount) {
            btnNext.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);
            btnFinish.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnFinish.setVisibility(View.GONE);
            skip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    /**
     * A missing key reads as "", never null, so callers compare with equals directly.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key,Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
    /**
     * commit writes synchronously, so next() and the activity it starts see the value.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * On API 17 and later, lays out the whole window right to left.
     */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }




}
