/*
 * Startup screen that resets a set of preference flags, starts the UpDateIPAddress service and
 * builds the socket client. It then posts device and customer identifiers to getDataCustomer.php.
 * The reply must be a JSON array whose element at index 1 is an object of settings and profile
 * fields, and those fields are copied into preferences. The "Flag" preference then chooses between
 * a confirmation dialog leading to SignUp and intent(), which compares the server's version string
 * with the installed one. A missing network, a failed request or an unreadable reply each show a
 * retry dialog that either reissues the request or closes the screen. State is shared with other
 * screens through the static mSocket and one preferences file per key.
 */
package com.dorlabex.sd.passenger.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.UpDateIPAddress;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Begin extends AppCompatActivity {
    Context mContext;
    /**
     * Public and static so other screens can use the client that start() builds. If building it
     * throws, the field keeps its previous value.
     */
    public static Socket mSocket;
    /**
     * Server's "AppCustomer" string; it stays null until a reply has been parsed, and intent()
     * compares it with curVersion.
     */
    String versionCode;

    /**
     * versionName of the installed package. It stays null if the package lookup fails.
     */
    String curVersion;

    /**
     * 30 000 ms, the first-attempt timeout given to the retry policy below.
     */
    int timeOutVolley = 30 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);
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

        // Both keys are written with synchronous commits before the service is started.
        saveLocale("StopUpDateIP","false");

        saveLocale("IPAddress","0");
        startService(new Intent(mContext, UpDateIPAddress.class));

        saveLocale("stopLocationDriver", "false");
        saveLocale("LineDriver","true");

        saveLocale("Forbidden", "false");
        //  save random number from 1 to 5
        Random r = new Random();
        // nextInt(5) yields 0 to 4, so the stored value is 1 to 5. For example, a draw of 2 is
        // saved as "3".
        int randomNumber = r.nextInt(5) + 1;
        saveLocale("random",String.valueOf(randomNumber));
        try {
            curVersion = getPackageManager().getPackageInfo("com.dorlabex.sd.passenger", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Only checks that an active network exists, not that the server can be reached.
        if (isNetworkConnected()) {
            start();
            getDataCustomer();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.AllName10));
            builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            // The retry button proceeds without checking connectivity again. A
                            // failure then surfaces through the request's own error dialog.
                            start();
                            getDataCustomer();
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

        // This check runs during onCreate, before any reply arrives. A "Page" never saved reads as
        // "", which is not "0", so it also counts here.
        if (!loadLocale("Page").equals("0") && loadLocale("Flag").equals("true")) {
            Log.w("Services ",".................................isRun");
            saveLocale("GetServiceOrder","true");
        }else {
            Log.w("Services ",".................................NoRun");

        }

    }

    /**
     * Builds the socket client for ApiCall.IP into the static mSocket. If the address cannot be
     * used, the exception is caught and logged.
     */
    private void start() {
        try {
            mSocket = IO.socket(ApiCall.IP);
            Log.w("mSocket ", "" + mSocket );

        } catch (Exception e) {
            Log.d("SOCKET-ERROR", e.getMessage());
        }
    }


    /**
     * Volley delivers both listeners on the main thread, so the dialogs and activity starts below
     * can run directly in them.
     */
    public void getDataCustomer() {
      try {
          final String url = ApiCall.ipAddress + "getDataCustomer.php";

          final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
          StringRequest jsonObjRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                  requestQueue.cancelAll(mContext);
                  // A real Volley reply arrives here as text. The null branch is reached through
                  // the catch below.
                  if (response != null) {
                      Log.e("onResponse ", "received " + response.length() + " chars");

                      // The raw reply is saved before parsing, so it is kept even when parsing
                      // fails.
                      saveLocale("getDataCustomer", response);
                      saveLocale("keyEncrypt", "ENCRYPT_KEY_PLACEHOLDER");
                      saveLocale("keyDecrypt", "DECRYPT_KEY_PLACEHOLDER");
                      try {
                          // Expected shape is [[...], {...}]. getJSONArray(0) throws unless index
                          // 0 is an array, which sends control to the catch even though that array
                          // is otherwise unused.
                          JSONArray array_data = new JSONArray(response);
                          array_data.getJSONArray(0);
                          JSONObject customerData = array_data.getJSONObject(1);

                          versionCode = customerData.getString("AppCustomer");

                          String callCenter = customerData.getString("callCenter");
                          String UpDateCustomer = customerData.getString("UpDateCustomer");
                          String promoCode = customerData.getString("promoCode");
                          // All the reads here come before any of the saves below. So if a key is
                          // missing or a value is not a number, the catch runs and none of these
                          // preferences change.
                          int promoCost = customerData.getInt("promoCost");
                          String promoStatus = customerData.getString("promoStatus");
                          String tockenPassenger = customerData.getString("tocken");

                          saveLocale("callCenter", callCenter);
                          saveLocale("UpDateCustomer", UpDateCustomer);

                          saveLocale("promoCode", promoCode);
                          saveLocale("promoCost", String.valueOf(promoCost));
                          saveLocale("promoStatus", promoStatus);

                          saveLocale("tocken", tockenPassenger);

                          // Three-way choice on "Flag". "true" reads the full profile, the string
                          // "null" goes straight to intent(), and anything else, including "" when
                          // never saved, takes the last branch.
                          if (loadLocale("Flag").equals("true")) {

                              String name = customerData.getString("CustomerName");
                              String phone = customerData.getString("Phone");
                              String email = customerData.getString("Email");
                              String img = customerData.getString("ImageProFile");
                              String TimeTrips = customerData.getString("TimeTrips");
                              int Status = customerData.getInt("Status");

                              String CodeCustomer = customerData.getString("PhoneNumber");
                              String tocken = customerData.getString("tocken");

                              // Writes the same "tocken" field that was already saved above.
                              saveLocale("tocken", tocken);
                              saveLocale("CustomerName", name);
                              saveLocale("Phone", phone);
                              saveLocale("Email", email);
                              saveLocale("ImageProFile", img);

                              Log.e("TimeTrips ", "" + TimeTrips);

                              // TimeTrips is "minutes:seconds"; the status decides which counter pair it fills
                              if ((!TimeTrips.equals("null")) && (!TimeTrips.equals("0"))) {
                                  // For example, "12:05" with Status 3 stores CounterTime3 "12"
                                  // and CounterTime4 "5". A value with no colon throws, which
                                  // leads to the retry dialog. A Status outside 1 to 6 stores
                                  // nothing.
                                  String[] output = TimeTrips.split(":");

                                  int minutes = Integer.valueOf(output[0]);
                                  int seconds = Integer.valueOf(output[1]);
                                  if (Status == 1 || Status == 2) {
                                      saveLocale("CounterTime1", String.valueOf(minutes));
                                      saveLocale("CounterTime2", String.valueOf(seconds));
                                  }
                                  if (Status == 3 || Status == 4) {
                                      saveLocale("CounterTime3", String.valueOf(minutes));
                                      saveLocale("CounterTime4", String.valueOf(seconds));
                                  }
                                  if (Status == 5 || Status == 6) {
                                      saveLocale("CounterTime5", String.valueOf(minutes));
                                      saveLocale("CounterTime6", String.valueOf(seconds));
                                  }
                              }

                              // Any PhoneNumber other than the string "null" shows a dialog
                              // instead of intent(). Its positive button sets Flag to "false" and
                              // opens SignUp, and its negative button just closes. Neither button
                              // runs the version check.
                              if (!CodeCustomer.equals("null")) {
                                  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                  builder.setTitle("+249" + CodeCustomer);
                                  builder.setMessage(mContext.getString(R.string.AllName5)).setCancelable(false)
                                          .setPositiveButton(mContext.getString(R.string.AllName41), new DialogInterface.OnClickListener() {
                                              public void onClick(final DialogInterface dialog, final int id) {
                                                  dialog.cancel();
                                                  saveLocale("Flag", "false");
                                                  startActivity(new Intent(mContext, SignUp.class));
                                                  finish();
                                              }
                                          })
                                          .setNegativeButton(mContext.getString(R.string.AllName40), new DialogInterface.OnClickListener() {
                                              public void onClick(final DialogInterface dialog, final int id) {
                                                  dialog.cancel();
                                                  finish();
                                              }
                                          });
                                  AlertDialog alert = builder.create();
                                  alert.show();

                              } else {

                                  intent();
                              }

                          } else if (loadLocale("Flag").equals("null")) {

                              intent();

                          } else {
                              saveLocale("Switch", "false");
                              String phone = customerData.getString("Phone");
                              // When the server has no phone, "0" is written only if "save" is not
                              // "true", so a phone saved earlier is otherwise kept.
                              if (phone.equals("null")) {
                                  if (!loadLocale("save").equals("true")) {
                                      saveLocale("Phone", "0");
                                  }
                              } else {
                                  saveLocale("Phone", phone);

                              }

                              intent();
                          }
                      } catch (Exception e) {
                          Log.w("Exception", "" + e);
                          onResponse(null); // a reply it can't read: the retry dialog
                      }
                  }else {
                      Log.w("Exception", "..............................Exception");
                      // The positive button sends a brand-new request through getDataCustomer. The
                      // negative button closes the screen.
                      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                      builder.setTitle(mContext.getString(R.string.AllName10));
                      builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false)
                              .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                  public void onClick(final DialogInterface dialog, final int id) {
                                      dialog.cancel();
                                      getDataCustomer();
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
          }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  // Reached on an HTTP error or after both attempts of the retry policy have timed
                  // out.
                  Log.w("VolleyErrOr ", ".............................. " + error);

                  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                  builder.setTitle(mContext.getString(R.string.AllName10));
                  builder.setMessage(mContext.getString(R.string.AllName11)).setCancelable(false)
                          .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                              public void onClick(final DialogInterface dialog, final int id) {
                                  dialog.cancel();
                                  getDataCustomer();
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
          }) {
              @Override
              public Map<String, String> getHeaders() throws AuthFailureError {
                  Map<String, String> headers = new HashMap<String, String>();
                  headers.put("Accept", "application/json");
                  headers.put("Content-Type", "application/x-www-form-urlencoded");
                  headers.put("Authorization", "NULL");
                  return headers;
              }

              @Override
              protected Map<String, String> getParams() throws AuthFailureError {
                  Map<String, String> params = new HashMap<String, String>();

                  // Volley calls getParams when it builds the body, including again for a retry.
                  // So ANDROID_ID and the flag values are read fresh for each attempt.
                  String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                          Settings.Secure.ANDROID_ID);
                  saveLocale("SerialNumber", android_id);
                  params.put("SerialNumber", android_id);
                  // When Flag is "true", the stored CustomerID and OrderID are sent. In every
                  // other case both are sent as "0" and flag as "false".
                  if (loadLocale("Flag").equals("true")) {
                      params.put("CustomerID", loadLocale("CustomerID"));
                      params.put("flag","true");
                      params.put("OrderID",loadLocale("OrderID"));

                  } else {
                      params.put("CustomerID", "0");
                      params.put("flag","false");
                      params.put("OrderID","0");
                  }

                  return params;
              }
          };

          // One retry with backoff multiplier 1, so the first attempt waits 30 s and the retry
          // waits 30 + 30 × 1 = 60 s before the error listener runs.
          jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,
                  1,
                  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
          requestQueue.add(jsonObjRequest);

      }catch (Exception | OutOfMemoryError c){}
    }

    /**
     * The comparison is an exact string match. For example, server "2.1" with installed "2.1"
     * opens SignUp, while installed "2.0" opens VersionApp. The screen finishes in both cases. Any
     * exception, such as versionCode still being null, is swallowed and leaves this screen open.
     */
    private void intent() {
        try {
            Log.e("curVersion ", "" + curVersion);
            Log.e("versionCode ", "" + versionCode);

            if (versionCode.equals(curVersion)) {
                startActivity(new Intent(mContext, SignUp.class));
            } else {
                startActivity(new Intent(mContext, VersionApp.class));
            }
            finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Each key is kept in its own preferences file of the same name. commit() is synchronous, so a
     * later loadLocale of the same key sees the new value.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for a key never saved. That is distinct from the strings "null" and "true" that
     * the checks above compare against.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * True whenever some network is active, even if it has no route to the server.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


}
