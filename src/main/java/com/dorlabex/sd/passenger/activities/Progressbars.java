/*
 * Shows the progress layout with a white status bar; onCreate only inflates it and stores the
 * context and root layout, adding no listeners or other behavior.
 */
package com.dorlabex.sd.passenger.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.R;

public class Progressbars extends AppCompatActivity {
    Context mContext;
    RelativeLayout mRelativeLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progressbars);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // Adds the light status bar flag to the existing flags on API 23 and later so dark
            // icons stay visible on the white bar.
            int uiOptions = decorView.getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        mContext=this;
        mRelativeLayout=(RelativeLayout)findViewById(R.id.mRelativeLayout);

    }
}
