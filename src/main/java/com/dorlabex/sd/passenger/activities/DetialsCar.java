/*
 * Shows details of the selected taxi, its name and two prices in SDG, all read from values stored
 * in SharedPreferences by earlier screens. The Cancel icon and the back key both return to
 * OrderData and close this screen.
 */
package com.dorlabex.sd.passenger.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.R;

public class DetialsCar extends AppCompatActivity {
    Context mContext;
    TextView TaxiName, Rang1, Rang2;
    ImageView Cancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detials_car);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        /////////// 23 M cange color status ///////////////////
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        ///////////////////////////////////////////////////////
        forceRTLIfSupported();
        TaxiName = (TextView) findViewById(R.id.TaxiName);
        Rang1 = (TextView) findViewById(R.id.Rang1);
        Rang2 = (TextView) findViewById(R.id.Rang2);
        Cancel = (ImageView) findViewById(R.id.Cancel);
        TaxiName.setText(loadLocale("TaxiName"));
        // Both price lines use the same OrderDataTime2 label; the first shows the value stored
        // under "RangTaxi" and the second the value under "Costkm". A value that was never stored
        // shows as blank before " SDG ".
        Rang1.setText(mContext.getString(R.string.OrderDataTime2)+"  "+loadLocale("RangTaxi")+" SDG ");
        Rang2.setText(mContext.getString(R.string.OrderDataTime2)+"  "+loadLocale("Costkm")+" SDG ");

        // Starts OrderData before finishing, so the user goes back to it even if it is no longer
        // on the back stack.
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,OrderData.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext,OrderData.class));
        finish();
    }

    /**********************************************Local*********************************************/

    public String loadLocale(String key){
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key,"");
    }
    ///////////Orientation RTL//////////////
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
}
