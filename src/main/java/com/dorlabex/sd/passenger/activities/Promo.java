/*
 * Lets the passenger type a promo code and check it, and returns to the screen named by the stored
 * Class value when they cancel. Both the Cancel icon and the system back key read Class and start
 * OrderData or MainActivity to match; for any other value they only finish this activity. The
 * check button acts only when the field is not empty.
 */
package com.dorlabex.sd.passenger.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.R;

public class Promo extends AppCompatActivity {
    EditText promo;
    Button checkPromo;
    ImageView Cancel;
    Context mContext;
    TextView Error;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        this.forceRTLIfSupported();
        promo = (EditText) findViewById(R.id.promo);
        checkPromo = (Button) findViewById(R.id.checkPromo);
        Cancel = (ImageView) findViewById(R.id.Cancel);
        Error = (TextView) findViewById(R.id.Error);
        // The error label stays hidden until a check has run.
        Error.setVisibility(View.GONE);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Class is read from its own preferences file and must match exactly; an empty or
                // other value starts nothing before finish.
                if (loadLocale("Class").equals("OrderData")) {
                    startActivity(new Intent(mContext, OrderData.class));
                } else if (loadLocale("Class").equals("MainActivity")) {
                    startActivity(new Intent(mContext, MainActivity.class));
                }
                finish();
            }
        });
        checkPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length counts every character, so input made only of spaces also passes this
                // check.
                if (promo.length() > 0) {
                    Error.setVisibility(View.GONE);
                    progressDialog = new ProgressDialog(mContext);
                    progressDialog.setMessage("  " + mContext.getString(R.string.AllName21));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    progressDialog.dismiss();
                    Error.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (loadLocale("Class").equals("OrderData")) {
            startActivity(new Intent(mContext, OrderData.class));
        } else if (loadLocale("Class").equals("MainActivity")) {
            startActivity(new Intent(mContext, MainActivity.class));
        }
        finish();
    }

    /**
     * Reads the key from the preferences file named after it, returning an empty string when the
     * key is absent.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs =
                getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
