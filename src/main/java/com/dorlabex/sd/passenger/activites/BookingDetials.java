/*
 * Shows the details of the trip tapped in Booking, reading every field from SharedPreferences,
 * where Booking's row tap stored them one file per key. onCreate fills the text views, hides the
 * driver and car lines when driverId is "0", and adjusts the price and cancel areas by status. No
 * request is made; besides going back, the only action opens the phone dialer for the stored
 * call_center number.
 */
package com.dorlabex.sd.passenger.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.R;

public class BookingDetials extends AppCompatActivity {
    TextView month,total,start_location_name,end_location_name,driver,driver_name,car_data,car_name,cancel_trip;
    LinearLayout cash;
    Context mContext=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detials);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        month=(TextView)findViewById(R.id.month);
        total=(TextView)findViewById(R.id.total);

        start_location_name=(TextView)findViewById(R.id.start_location_name);
        end_location_name=(TextView)findViewById(R.id.end_location_name);
        driver=(TextView)findViewById(R.id.driver);
        driver_name=(TextView)findViewById(R.id.driver_name);
        car_data=(TextView)findViewById(R.id.car_data);
        car_name=(TextView)findViewById(R.id.car_name);
        cancel_trip=(TextView)findViewById(R.id.cancel_trip);

        cash=(LinearLayout) findViewById(R.id.cash);
        // The cash panel starts hidden and is shown only for status "4".
        cash.setVisibility(View.GONE);
        month.setText(loadLocale("month"));
        start_location_name.setText(loadLocale("start_location_name"));
        end_location_name.setText(loadLocale("end_location_name"));
        driver_name.setText(loadLocale("driver_name"));
        // Example: car_color c, car_name n and car_number k display as "c - n, k"; keys that are
        // missing read as empty strings and leave " - , ".
        car_data.setText(loadLocale("car_color")+" - "+loadLocale("car_name")+", "+loadLocale("car_number"));
        car_name.setText(loadLocale("car_name_service"));
        // no driver assigned
        if (loadLocale("driverId").equals("0")) {
            driver.setVisibility(View.GONE);
            driver_name.setVisibility(View.GONE);
            car_data.setVisibility(View.GONE);
        }
        // Status is compared as the text Booking saved from an int, so 4 becomes "4". Status 4
        // shows the saved price and the cash panel and hides cancel_trip. Statuses 5 and 6 only
        // change cancel_trip's text, and any other value leaves the layout's defaults.
        if (loadLocale("status").equals("4"))
        {
            total.setText(loadLocale("price"));
            cash.setVisibility(View.VISIBLE);
            cancel_trip.setVisibility(View.GONE);
        }
        else if (loadLocale("status").equals("5"))
        {
            cancel_trip.setText(mContext.getResources().getString(R.string.canceled));
        }
        else if (loadLocale("status").equals("6"))
        {
            cancel_trip.setText(mContext.getResources().getString(R.string.Cancelled_driver));
        }


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });

    }
    public void callPhone() {

        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + loadLocale("call_center")));
        // Without an app that handles the intent, startActivity would throw
        // ActivityNotFoundException; here the tap is then ignored. An unset call_center gives the
        // bare URI "tel:".
        if (callIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }
    public void saveLocale(String key,String value)
    {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key,Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    public String loadLocale(String key)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(key,Context.MODE_PRIVATE);
        // Each key is read from the preferences file of the same name; keys that are absent give
        // an empty string.
        return prefs.getString(key,"");
    }
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
