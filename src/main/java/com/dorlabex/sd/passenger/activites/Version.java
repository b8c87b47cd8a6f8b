/*
 * Update prompt that Splash opens when the server's version differs from the installed one. Update
 * opens the app's store page in a viewer and closes this screen, and Skip opens the main screen.
 * When the saved "key" value is "1", Skip is hidden, which leaves Update as the only button.
 */
package com.dorlabex.sd.passenger.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;

public class Version extends AppCompatActivity {
    Context mContext = this;
    Button skip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Changing the color of status bar
            final int DEFAULT_SYSTEM_UI_VISIBILITY = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(DEFAULT_SYSTEM_UI_VISIBILITY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        skip = findViewById(R.id.skip);
        // "key" is the value Splash saves from the server's loading reply. Any value other than
        // "1", including "" when it was never saved, keeps Skip visible.
        if(loadLocale("key").equals("1")){
            skip.setVisibility(View.GONE);
        }
        // Update
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page with an ACTION_VIEW intent. finish() keeps Back from
                // returning to this prompt.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorlabex.sd.passenger&h1=en")));
                finish();
            }
        });
        // Skip
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the main screen without updating, and finish() removes this prompt from
                // the back stack.
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Uses the same one-file-per-key scheme as Splash, so values written there are read here under
     * the same names.
     */
    public void saveLocale(String key,String value){
        SharedPreferences.Editor editor = getSharedPreferences(key,Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        editor.commit();
    }
    public String loadLocale(String key) {
        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
