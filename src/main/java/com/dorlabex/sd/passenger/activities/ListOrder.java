/*
 * Lists the customer's orders in a one-column RecyclerView and lets the user open one of them.
 * onCreate either parses the order JSON kept in preferences or calls ListOrder(). ListOrder()
 * posts the customer ID and token to the server, caches the raw body and builds the list from it.
 * Both paths read the same fields and fill items in reverse array order. ContactOrder binds each
 * order to a row, and on a tap it writes that order's fields into preferences before opening
 * OrderDetials. Every stored value goes through saveLocale and loadLocale, which give each key its
 * own preferences file.
 */
package com.dorlabex.sd.passenger.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.TempListOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOrder extends AppCompatActivity {

    Context mContext;

    /**
     * Volley timeout in milliseconds for the first attempt of the order request, passed to
     * DefaultRetryPolicy in ListOrder().
     */
    int timeOutVolley = 30000;

    ImageView Cancel;
    RecyclerView recyclerView ;
    /**
     * Orders shown in the list; each load assigns a fresh ArrayList, and the new adapter receives
     * this same instance.
     */
    ArrayList<TempListOrder> items ;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_order);

        mContext = this;

        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen has when the activity
        // starts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // From API 23 the status bar is white with dark icons; older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            window.setStatusBarColor(Color.WHITE);
        }

        forceRTLIfSupported();

        Cancel = findViewById(R.id.Cancel) ;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
        // column.
        RecyclerView.LayoutManager layoutManager1 = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(layoutManager1);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // resizing itself when the list changes.
        recyclerView.setHasFixedSize(true);

        if (isNetworkConnected()) {
            // When the stored "Class" is "MainActivity" the list is fetched from the server. Any
            // other value reuses the response cached under "ListOrder" by the last fetch, with no
            // request. If the cached text is missing or does not parse, the list is fetched from
            // the server instead.
            if (loadLocale("Class").equals("MainActivity")){
                ListOrder();
            }else {
                try {
                    items = new ArrayList<>();
                    items.clear();
                    String json = loadLocale("ListOrder");
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = (JSONArray) jsonObject.get("ListOrder");
                    // Walks the array from its last index down to 0, so the list comes out
                    // reversed: an array of orders A, B, C yields items C, B, A.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject2 = array.getJSONObject(i);
                        int OrderID = jsonObject2.getInt("OrderID");
                        String TaxiName = jsonObject2.getString("TaxiName");
                        String LocationNameBegin = jsonObject2.getString("LocationNameBegin");
                        String LocationNameEnd = jsonObject2.getString("LocationNameEnd");
                        int DriverID = jsonObject2.getInt("DriverID");
                        int Status = jsonObject2.getInt("Status");
                        int ServiceID = jsonObject2.getInt("ServiceID");
                        double Price = jsonObject2.getDouble("Price");
                        String DriverName = jsonObject2.getString("DriverName");
                        String CarNumber = jsonObject2.getString("CarNumber");
                        String CarName = jsonObject2.getString("CarName");
                        String CarColor = jsonObject2.getString("CarColor");
                        String Year = jsonObject2.getString("Year");
                        String Month = jsonObject2.getString("Month");
                        String Time = jsonObject2.getString("Time");
                        String Day = jsonObject2.getString("Day");

                        items.add(new TempListOrder(OrderID, TaxiName, LocationNameBegin, LocationNameEnd, DriverID, Status, ServiceID, Price, DriverName,
                                CarNumber, CarName, CarColor, Year, Month, Time, Day));
                    }
                    // The adapter is built only after every entry has parsed; a JSONException part
                    // way through leaves it unset and falls to the catch below.
                    ContactOrder adapter = new ContactOrder(mContext, items);
                    recyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    ListOrder();
                }
            }

        } else {
            // With no active network the dialog cannot be dismissed by back or outside taps, so
            // the user must either try the request anyway or leave the screen.
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.AllName10));
            builder.setMessage(mContext.getString(R.string.AllName11))
                    .setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                            // Retries without checking the network again; a request that then
                            // fails shows the error listener's dialog instead.
                            ListOrder();
                        }
                    });
            builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Ends this activity with no list loaded.
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        // The cancel icon starts a new MainActivity and ends this one, the same as the back key.
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        });
    }
    /**
     * Fetches the order list from ListOrder.php and rebuilds the list. A non-cancelable progress
     * dialog covers the screen until the response or error listener dismisses it. Each outcome
     * that is not a usable body ends in a retry dialog whose positive button calls this method
     * again, so each retry shows a new progress dialog and replaces items.
     */
    public void ListOrder(){
        try {

            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage( "  "+mContext.getString(R.string.BeginConnecting)+"   " );
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Starts from a new list so a retry does not append to rows from an earlier load.
            items = new ArrayList<>();
            items.clear();

            String url = ApiCall.ipAddress + "ListOrder.php";

            // Every call and every retry from a dialog uses the app's one request queue.
            final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Cancels requests in the shared queue tagged with this activity; the order
                    // request itself has already been delivered when this runs.
                    requestQueue.cancelAll(mContext);
                    progressDialog.dismiss();

                    try {

                        if (response != null) {
                            // The raw body is cached before it is parsed, so a later visit that
                            // takes the cached path reads exactly this text, and a body that fails
                            // to parse there sends that visit back to the server.
                            saveLocale("ListOrder", response);
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = (JSONArray) jsonObject.get("ListOrder");
                            // Same reverse walk as the cached path, so both paths show the orders
                            // in the same sequence.
                            for (int i = array.length() - 1; i >= 0; i--) {
                                JSONObject jsonObject2 = array.getJSONObject(i);
                                int OrderID = jsonObject2.getInt("OrderID");
                                String TaxiName = jsonObject2.getString("TaxiName");
                                String LocationNameBegin = jsonObject2.getString("LocationNameBegin");
                                String LocationNameEnd = jsonObject2.getString("LocationNameEnd");
                                int DriverID = jsonObject2.getInt("DriverID");
                                int Status = jsonObject2.getInt("Status");
                                int ServiceID = jsonObject2.getInt("ServiceID");
                                double Price = jsonObject2.getDouble("Price");
                                String DriverName = jsonObject2.getString("DriverName");
                                String CarNumber = jsonObject2.getString("CarNumber");
                                String CarName = jsonObject2.getString("CarName");
                                String CarColor = jsonObject2.getString("CarColor");
                                String Year = jsonObject2.getString("Year");
                                String Month = jsonObject2.getString("Month");
                                String Time = jsonObject2.getString("Time");
                                String Day = jsonObject2.getString("Day");

                                items.add(new TempListOrder(OrderID , TaxiName , LocationNameBegin , LocationNameEnd , DriverID ,
                                        Status , ServiceID , Price , DriverName , CarNumber , CarName , CarColor , Year , Month , Time , Day));
                            }

                            // An empty ListOrder array shows a notice whose only button returns to
                            // MainActivity; the empty adapter below is still attached.
                            if (array.length()<1){
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(mContext.getString(R.string.AllName32));
                                builder.setMessage(mContext.getString(R.string.AllName31));

                                final AlertDialog al = builder.create();
                                // This AlertDialog.setButton overload sets the positive button.
                                // The dialog is not marked non-cancelable, so back can also
                                // dismiss it and leave the empty list on screen.
                                al.setButton(mContext.getString(R.string.AllName33), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        al.dismiss();
                                        startActivity(new Intent(mContext , MainActivity.class));
                                        finish();
                                    }
                                });
                                al.show();
                            }

                            ContactOrder adapter = new ContactOrder(mContext,items);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A null body gets the same retry dialog as a network error.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(mContext.getString(R.string.AllName10));
                            builder.setMessage(mContext.getString(R.string.AllName11))
                                    .setCancelable(false)
                                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                            ListOrder();
                                        }
                                    });
                            // Unlike the offline dialog in onCreate, this negative button only
                            // closes the dialog and leaves the screen open.
                            builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } catch (Exception e) {
                        // A body that does not parse gets the retry dialog of a failed request.
                        new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.AllName10))
                                .setMessage(mContext.getString(R.string.AllName11)).setCancelable(false)
                                .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ListOrder();
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.AllName13), null).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // Volley calls this once the retry policy gives up. The progress dialog is
                    // non-cancelable, so it must be dismissed here or it would stay over the
                    // screen.
                    progressDialog.dismiss();

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getString(R.string.AllName10));
                    builder.setMessage(mContext.getString(R.string.AllName11))
                            .setCancelable(false)
                            .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                    ListOrder();
                                }
                            });
                    builder.setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }){@Override
                protected Map getParams() {
                    // Form fields sent in the POST body are the stored customer ID and token, each
                    // read from its own preferences file; a missing value is sent as an empty
                    // string.
                    Map params = new HashMap();
                    params.put("CustomerID", loadLocale("CustomerID"));
                    params.put("tocken", loadLocale("tocken"));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The same token also goes in the Authorization header.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    params.put("Content-Type","application/x-www-form-urlencoded");
                    params.put("Authorization",loadLocale("tocken"));
                    return params;
                }
            };

            // The first attempt waits 30000 ms. With one retry and a multiplier of 1.0, Volley
            // grows the timeout to 30000 + 30000 × 1.0 = 60000 ms for the second attempt, so an
            // unanswered request reaches the error listener after about 90 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,
                    1,
                    1.0f));

            requestQueue.add(stringRequest);

        }catch (Exception e){

        }catch (OutOfMemoryError e){

        }
    }
    /**
     * Adapter over a list of orders. Being an inner class, it calls the activity's saveLocale,
     * startActivity and finish directly; mContexts is used only to inflate rows.
     */
    public class ContactOrder extends RecyclerView.Adapter<ContactOrder.ContactViewHolder> {

        Context mContexts ;
        ArrayList<TempListOrder> tempListOrders = new ArrayList<>();

        public ContactOrder(Context context, ArrayList<TempListOrder> list) {
            mContexts = context;
            tempListOrders = list;
        }

        @NonNull
        @Override
        public ContactOrder.ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflating with the parent and false gives the row the parent's layout params without
            // attaching it, since RecyclerView attaches rows itself.
            View view = LayoutInflater.from(mContexts).inflate(R.layout.rowlistorder, parent, false);
            return new ContactViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull ContactOrder.ContactViewHolder holder, int position) {

            // The row shows only the start location and the date line; the other fields reach the
            // detail screen through preferences.
            holder.LocationName.setText(tempListOrders.get(position).LocationNameBegin);

            String Year = tempListOrders.get(position).Year;
            String Month = tempListOrders.get(position).Month;
            String Time = tempListOrders.get(position).Time;
            String Day = tempListOrders.get(position).Day;

            // The date parts are joined as Day, a space, Month, " , ", Year, a space, then Time,
            // each as its stored string.
            holder.Time.setText(Day+" "+Month+" , "+Year+" "+Time);

            // Tapping a row hands the order to OrderDetials through preferences rather than intent
            // extras, so each key below overwrites what an earlier selection stored.
            holder.OrderDetials.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    saveLocale("LocationNameBegin", tempListOrders.get(position).LocationNameBegin);
                    saveLocale("LocationNameEnd", tempListOrders.get(position).LocationNameEnd);
                    saveLocale("DriverID", String.valueOf(tempListOrders.get(position).DriverID));
                    saveLocale("DriverName", tempListOrders.get(position).DriverName);
                    // CarData is built as color, " - ", car name, ", ", car number; for example
                    // color Red, name Sedan and number 123 give "Red - Sedan, 123".
                    saveLocale("CarData", tempListOrders.get(position).CarColor + " - " + tempListOrders.get(position).CarName + ", " + tempListOrders.get(position).CarNumber);
                    // The key CarName holds TaxiName, while the car's own name goes into CarData
                    // above.
                    saveLocale("CarName", tempListOrders.get(position).TaxiName);
                    // CancelOrder holds the numeric status and OrderDeleteID holds the order ID,
                    // both as decimal strings.
                    saveLocale("CancelOrder", String.valueOf(tempListOrders.get(position).Status));
                    saveLocale("OrderDeleteID", String.valueOf(tempListOrders.get(position).OrderID));
                    saveLocale("ServicesID", String.valueOf(tempListOrders.get(position).ServicesID));
                    // Price is a double, so String.valueOf gives text such as 15.0 for a price of
                    // 15.
                    saveLocale("Price", String.valueOf(tempListOrders.get(position).Price));
                    saveLocale("Month", String.valueOf(tempListOrders.get(position).Month));

                    // Finishing here removes the list from the back stack.
                    startActivity(new Intent(mContext, OrderDetials.class));
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return tempListOrders.size();
        }
        /**
         * Looks up the row's three views once per inflated row, so binding does not search the
         * layout again.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView LocationName;
            TextView Time;
            LinearLayout OrderDetials;

            public ContactViewHolder(@NonNull View itemView) {
                super(itemView);

                LocationName = (TextView) itemView.findViewById(R.id.LocationName);
                Time = (TextView) itemView.findViewById(R.id.Time);

                OrderDetials = (LinearLayout) itemView.findViewById(R.id.OrderDetials);
            }
        }
    }
    /**
     * Back always starts a new MainActivity and ends this screen, rather than returning to
     * whatever opened it.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    /**
     * Stores the value in a preferences file named after the key itself, so every key lives in its
     * own file. commit writes synchronously, so the value is stored before the next line runs, for
     * example before OrderDetials starts.
     */
    public void saveLocale(String key, String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Reads the key from the file of the same name. A key that was never saved gives an empty
     * string, not null, so callers can call equals on the result.
     */
    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        // Layout direction exists from API 17; this forces right-to-left layout whatever the
        // device language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * True whenever the system reports an active network, even one that is still connecting; it
     * does not check that the server is reachable.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

}
