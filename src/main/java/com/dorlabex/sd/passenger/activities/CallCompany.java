/*
 * Contact screen that shows the call-centre number Begin stored under "callCenter". A confirmation
 * panel stays hidden until callData is tapped; Call then opens the dialer with that number, and
 * noCall hides the panel again. The Facebook and WhatsApp links open in whatever app handles them.
 * Cancel and the back key both start MainActivity and finish this screen.
 */
package com.dorlabex.sd.passenger.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;

public class CallCompany extends AppCompatActivity {
    Context mContext;


    LinearLayout ShowMessage, callData;
    Button Call, noCall;
    ImageView Cancel;
    TextView CallCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_company);
        mContext = this;
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // light status bar with dark icons
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        forceRTLIfSupported();

        ShowMessage = findViewById(R.id.ShowMessage);
        callData = findViewById(R.id.callData);
        Call = findViewById(R.id.Call);
        noCall = findViewById(R.id.noCall);
        Cancel = findViewById(R.id.Cancel);
        CallCenter = findViewById(R.id.CallCenter);

        // Starts hidden, so reaching the dialer takes two taps: first callData, then Call.
        ShowMessage.setVisibility(View.GONE);

        // If Begin never saved the number, loadLocale gives "", and the label shows only the
        // prefix text followed by two spaces.
        CallCenter.setText(mContext.getString(R.string.AllName23) + "  " + loadLocale("callCenter"));

        callData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMessage.setVisibility(View.VISIBLE);
            }
        });

        Call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the dialer opens, so it is already closed when the
                // user comes back.
                ShowMessage.setVisibility(View.GONE);
                callPhone();
            }
        });

        noCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMessage.setVisibility(View.GONE);
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new MainActivity instead of only finishing, so the user lands there
                // whatever screen opened this one.
                startActivity(new Intent(mContext,MainActivity.class));
                finish();
            }
        });


        findViewById(R.id.faceBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check gates only the Facebook link. Its retry button opens the
                // link without checking again, and its other button closes this whole screen.
                if (isNetworkConnected()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiCall.urlFaceBook)));
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getString(R.string.AllName10));
                    builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false)
                            .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiCall.urlFaceBook)));
                                    finish();
                                }
                            })
                            .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        findViewById(R.id.whatsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the WhatsApp link without the connectivity check used for Facebook, then
                // closes this screen.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiCall.urlWhatsApp)));
                finish();
            }
        });


    }


    /**
     * ACTION_DIAL only fills in the dialer and does not place the call. For example, a stored
     * "123" becomes "tel:123". When no app can handle the intent, resolveActivity returns null and
     * nothing happens.
     */
    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + loadLocale("callCenter")));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
    /**
     * Does not call super. It opens MainActivity and finishes, which matches the Cancel button.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }


    /**
     * On API 17 and later, the whole window is laid out right-to-left whatever the device locale
     * is.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Reads from the preferences file named after the key, the same layout Begin writes with, so
     * "callCenter" resolves to Begin's saved value or "".
     */
    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Only checks that some network is active, not that the link's site can be reached.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
