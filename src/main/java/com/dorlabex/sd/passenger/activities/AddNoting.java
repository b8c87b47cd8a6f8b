/*
 * Lets the user write a note that is kept in preferences under "Noting", where the string "NULL"
 * stands for an empty note. On opening, any stored note other than "NULL" is put back into the
 * text box. The AddNote button, the Cancel button and the back key all save the current text the
 * same way. Each then reopens OrderData only when the "Class" preference holds "OrderData", and
 * finishes. Because of this, Cancel keeps what was typed just as AddNote does.
 */
package com.dorlabex.sd.passenger.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.R;

public class AddNoting extends AppCompatActivity {
    Context mContext;

    Button AddNote;
    EditText message;
    ImageView Cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_noting);
        mContext = this;

        // Locks the screen to its current orientation, so rotation does not recreate the activity
        // while a note is being typed.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        forceRTLIfSupported();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // light status bar with dark icons
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        AddNote = findViewById(R.id.AddNote);
        message = findViewById(R.id.message);
        Cancel = findViewById(R.id.Cancel);

        // loadLocale returns "" for a key that was never saved. Since "" is not "NULL", a first
        // visit sets the box to empty text, which is harmless.
        if (!loadLocale("Noting").equals("NULL")) {
           message.setText(loadLocale("Noting"));
        }

        AddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // length() counts every character, so text made only of spaces is still saved as a
                // note rather than as "NULL".
                if (message.length() > 0) {
                    saveLocale("Noting",message.getText().toString());
                }else{
                    saveLocale("Noting","NULL");
                }

                // Only a caller that recorded "Class" as "OrderData" gets that screen restarted.
                // Otherwise finish() simply returns to whatever is below in the back stack.
                if (loadLocale("Class").equals("OrderData")) {
                    startActivity(new Intent(mContext,OrderData.class));
                }

                finish();


            }
        });


        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (message.length() > 0) {
                    saveLocale("Noting",message.getText().toString());
                }else{
                    saveLocale("Noting","NULL");
                }
                if (loadLocale("Class").equals("OrderData")) {
                    startActivity(new Intent(mContext,OrderData.class));
                }

                finish();
            }
        });


    }


    /**
     * On API 17 and later, the whole window is laid out right-to-left whatever the device locale
     * is. Older versions keep the default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Does not call super; finish() does the closing after the same save and redirect that the two
     * buttons perform.
     */
    @Override
    public void onBackPressed() {
        if (message.length() > 0) {
            saveLocale("Noting", message.getText().toString());
        } else {
            saveLocale("Noting", "NULL");
        }
        if (loadLocale("Class").equals("OrderData")) {
            startActivity(new Intent(mContext,OrderData.class));
        }
        finish();
    }

    // each key is kept in its own preferences file of the same name
    public void saveLocale(String key, String value) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously before returning, so the value is stored before the screen
        // finishes or OrderData starts.
        editor.commit();
    }

    /**
     * Returns "" for a key never saved, which callers must tell apart from the "NULL" marker.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
}
