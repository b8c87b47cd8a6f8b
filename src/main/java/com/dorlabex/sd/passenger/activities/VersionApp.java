/*
 * Shows an update prompt that either opens the app's store listing or lets the user go on, with
 * its texts and exit path chosen by stored flags. onCreate restores a switch from the "Switch"
 * preference. When "UpDateCustomer" is "1", it hides the switch row, swaps in other texts and
 * makes the second button just close the screen instead of opening SignUp. saveLocale and
 * loadLocale keep each key in its own private preferences file named after that key. The switch
 * listener and both buttons read those values when they fire.
 */
package com.dorlabex.sd.passenger.activities;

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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.R;

public class VersionApp extends AppCompatActivity {
    Button UpDate, NoUpDate;
    TextView textTitel, textName1, textName2;
    Context mContext;
    LinearLayout LinearSwitch;
    Switch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_app);
        mContext = this;
        // LOCKED keeps whatever orientation the activity starts in, so turning the device does not
        // rotate the prompt.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow+
            // Dark status bar icons on a white status bar
            View view = this.getWindow().getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }


        UpDate = findViewById(R.id.UpDate);
        NoUpDate = findViewById(R.id.NoUpDate);
        mSwitch = findViewById(R.id.Switch);
        textTitel = findViewById(R.id.textTitel);
        textName1 = findViewById(R.id.textName1);
        textName2 = findViewById(R.id.textName2);
        LinearSwitch = findViewById(R.id.LinearSwitch);


        try {
            // Only the exact string "true" checks the switch, and an unset key reads as "" and
            // leaves it unchecked. The listener is attached after this, so restoring the state
            // does not flip the stored value.
            if (loadLocale("Switch").equals("true")) {
                mSwitch.setChecked(true);
            } else
                mSwitch.setChecked(false);


        } catch (Exception e) {
        }


        if (loadLocale("UpDateCustomer").equals("1")) {
            LinearSwitch.setVisibility(View.GONE);
            textTitel.setText(mContext.getString(R.string.VersionAppTextTitel));
            textName1.setText(mContext.getString(R.string.VersionAppTextName1));
            textName2.setText(mContext.getString(R.string.VersionAppTextName2));
            NoUpDate.setText(mContext.getString(R.string.VersionAppExit));

        }


        // Flips the stored value instead of writing isChecked, so it stays in step with the switch
        // only because onCreate first set the switch from the same key.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                try {
                    if (loadLocale("Switch").equals("true")) {
                        saveLocale("Switch", "false");

                    } else {
                        saveLocale("Switch", "true");
                    }


                } catch (Exception e) {
                }
            }
        });


        UpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isNetworkConnected();
                // Finishing after launching the store keeps the prompt off the back stack.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorlabex.sd.passenger&h1=en")));
                finish();
            }
        });
        NoUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag as in onCreate. With "1" the button was relabelled as exit; otherwise
                // it leads on to SignUp and closes this screen.
                if (loadLocale("UpDateCustomer").equals("1")) {
                    finish();
                } else {
                    startActivity(new Intent(mContext, SignUp.class));
                    finish();
                }
            }
        });
    }


    /**
     * Reports whether any active network exists; getActiveNetworkInfo returns null when none is
     * connected.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);


        return cm.getActiveNetworkInfo() != null;
    }

    public void saveLocale(String key, String value) {
        // The key doubles as the preferences file name, so every key lives in its own file. commit
        // writes synchronously before returning.
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String loadLocale(String key) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        // A key never saved comes back as "", so it never matches "true" or "1" in the comparisons
        // above.
        return prefs.getString(key, "");

    }
}
