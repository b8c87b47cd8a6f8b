/*
 * Lists the stored passenger's trips and hands a tapped one to BookingDetials. onCreate sets up
 * the list and the retry panel, then calls myBooking. myBooking posts to the server through Volley
 * and, on a successful reply, turns each JSON entry into a ModelBooking and attaches a MyBooking
 * adapter. The passenger id and API token come from SharedPreferences, where each key lives in its
 * own preferences file named after the key. A row tap writes that trip's fields back into
 * preferences the same way and then starts BookingDetials, which reads them from there rather than
 * from the Intent.
 */
package com.dorlabex.sd.passenger.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.Loader;
import com.dorlabex.sd.passenger.assisstent.ModelBooking;
import com.dorlabex.sd.passenger.Connections.ApiCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Booking extends AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayout message_conn;
    Context mContext=this;
    Loader loader;
    /**
     * Filled by myBooking's response handler and passed by reference to the MyBooking adapter; the
     * code clears it only when parsing a reply fails.
     */
    ArrayList<ModelBooking> bookingArrayList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // The light status bar flag exists from API 23; it turns the status bar icons dark so they
        // stay visible on the white bar set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        loader=new Loader(mContext);

        recyclerView=findViewById(R.id.recyclerView);
        // A grid with one column lays rows out as a plain vertical list.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(mContext,1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Row content never changes the RecyclerView's own size, so it can skip measuring itself
        // again when the adapter changes.
        recyclerView.setHasFixedSize(true);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        message_conn=(LinearLayout) findViewById(R.id.message_conn);
        // The retry panel starts hidden; only myBooking's failure paths show it.
        message_conn.setVisibility(View.GONE);
        findViewById(R.id.re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message_conn.setVisibility(View.GONE);
                // The panel is hidden before the new request, so it reappears only if this attempt
                // fails too.
                myBooking();
            }
        });
        findViewById(R.id.no_re_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only dismisses the panel; no request is sent and the list stays as it
                // was.
                message_conn.setVisibility(View.GONE);
            }
        });


        myBooking();
    }
    /**
     * Posts the stored passengerId and fills bookingArrayList from the reply. Without an active
     * network it shows the retry panel and sends nothing. Requests go to the app's one RequestQueue.
     */
    public void myBooking()
    {
        try {
            // This checks only that the system reports an active network; an unreachable server
            // still ends up in the error listener.
            if (isNetworkConnected()) {
                // Both listeners call loader.stop: the success listener does so before parsing,
                // the error listener after logging.
                loader.start();
                String url = ApiCall.ipAddress + "my_booking";
                RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loader.stop();
                        try {

                            JSONObject jsonObject1=new JSONObject(response);
                            if (jsonObject1.getBoolean("success"))
                            {
                                // getString also accepts a real JSON array here, since org.json
                                // turns non-string values into their JSON text, which is then
                                // parsed again.
                                JSONArray jSONArray=new JSONArray(jsonObject1.getString("jSONArray"));
                                // newest bookings first
                                for (int i=jSONArray.length()-1;i>=0;i--)
                                {
                                    // Example with three entries: indices 2, 1, 0 are read in that
                                    // order, so the server's last entry becomes row 0.
                                    JSONObject jsonObject=jSONArray.getJSONObject(i);
                                    // Every key is required. One missing or mistyped field throws,
                                    // so the loop and the setAdapter call are both skipped. Rows
                                    // added before the failure are dropped in the catch below.
                                    bookingArrayList.add(new ModelBooking(jsonObject.getInt("trip_id"),
                                            jsonObject.getString("start_location_name"),
                                            jsonObject.getString("end_location_name"),
                                            jsonObject.getInt("status"),
                                            jsonObject.getDouble("price"),
                                            jsonObject.getString("car_name_service"),
                                            jsonObject.getString("driver_name"),
                                            jsonObject.getString("car_number"),
                                            jsonObject.getString("car_name"),
                                            jsonObject.getString("car_color"),
                                            jsonObject.getString("year"),
                                            jsonObject.getString("month"),
                                            jsonObject.getString("time"),
                                            jsonObject.getString("day"),
                                            jsonObject.getString("driverId")));
                                }
                                // An empty array leaves the RecyclerView without an adapter and
                                // the retry panel hidden, so the screen shows no rows and no
                                // error.
                                if (bookingArrayList.size()>0)
                                {
                                    MyBooking myBooking=new MyBooking(mContext,bookingArrayList);
                                    recyclerView.setAdapter(myBooking);
                                }

                            }
                            else {
                                // A reply whose success flag is false is treated like a network
                                // failure and offers a retry.
                                Log.e("else","else");
                                message_conn.setVisibility(View.VISIBLE);

                            }



                        } catch (Exception e) {
                            // A malformed reply shows the retry panel, the same as a network
                            // error; a retry starts from an empty list.
                            Log.e("Exception", "" + e);
                            bookingArrayList.clear();
                            message_conn.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", "" + error);
                        loader.stop();
                        message_conn.setVisibility(View.VISIBLE);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // loadLocale returns an empty string when no id was stored, and that empty
                        // value is still posted.
                        params.put("passengerId",loadLocale("passengerId"));

                        return params;
                    }
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Accept", "application/json");
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        // The stored token is sent as the whole header value with nothing put in
                        // front of it; if none is stored, the value is an empty string.
                        params.put("Authorization", loadLocale("token_api"));

                        return params;
                    }
                };

                // 30000 ms timeout, one retry and multiplier 1.0: Volley adds timeout × multiplier
                // after a failed attempt, so the second try waits 30000 + 30000 × 1.0 = 60000 ms.
                sr.setRetryPolicy(new DefaultRetryPolicy(30000,
                        1,
                        1.0f));
                queue.add(sr);

            } else {
                Log.e("Error", "Error");
                // Without a network no request is queued and the loader is not started, so only
                // the retry panel appears.
                message_conn.setVisibility(View.VISIBLE);

            }
        }
        catch (Exception e)
        {
            Log.e("Exception", "Exce");


        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Binds ModelBooking rows to row_booking views and turns a tap into saved trip fields plus a
     * move to BookingDetials. As an inner class it calls the activity's saveLocale, getAssets and
     * startActivity.
     */
    public class MyBooking extends RecyclerView.Adapter<MyBooking.ContactViewHolder>
    {
        ArrayList<ModelBooking>modelBookings=new ArrayList<>();
        Context mContext;
        public MyBooking(Context mContext,ArrayList<ModelBooking>modelBookings)
        {
            this.mContext=mContext;
            // The activity's list object itself is kept, not a copy, so the empty list from the
            // field initializer is replaced.
            this.modelBookings=modelBookings;
        }
        @NonNull
        @Override
        public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_booking, parent, false);
            return new MyBooking.ContactViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, final int position) {
            String year=modelBookings.get(position).year;
            String month=modelBookings.get(position).month;
            String time=modelBookings.get(position).time;
            String day=modelBookings.get(position).day;

            // Example: day d, month m, year y and time t display as "d m , y t".
            holder.date.setText(day+" "+month+" , "+year+" "+time);
            holder.start_location_name.setText(modelBookings.get(position).start_location_name);
            holder.end_location_name.setText(modelBookings.get(position).end_location_name);
            // String.valueOf on a double always shows a decimal part, so a price of 25 appears as
            // "25.0  SDG  ".
            holder.price.setText(String.valueOf(modelBookings.get(position).price)+"  SDG  ");
            // alternate row backgrounds
            if (position%2==0)
            {
                // Even positions (0, 2, 4…) get button_14 and odd ones get button_13.
                holder.booking.setBackgroundResource(R.drawable.button_14);

            }else
            {
                holder.booking.setBackgroundResource(R.drawable.button_13);

            }
            holder.booking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; each rebind of a recycled
                    // holder replaces this listener, so the saved fields belong to the row on
                    // screen.
                    saveLocale("trip_id",String.valueOf(modelBookings.get(position).trip_id));
                    saveLocale("price",String.valueOf(modelBookings.get(position).price));
                    saveLocale("status",String.valueOf(modelBookings.get(position).status));
                    saveLocale("start_location_name",modelBookings.get(position).start_location_name);
                    saveLocale("end_location_name",modelBookings.get(position).end_location_name);

                    saveLocale("car_name_service",modelBookings.get(position).car_name_service);
                    saveLocale("driver_name",modelBookings.get(position).driver_name);
                    saveLocale("car_name",modelBookings.get(position).car_name);
                    saveLocale("car_number",modelBookings.get(position).car_number);
                    saveLocale("car_color",modelBookings.get(position).car_color);

                    saveLocale("day",modelBookings.get(position).day);
                    saveLocale("time",modelBookings.get(position).time);
                    saveLocale("month",modelBookings.get(position).month);
                    saveLocale("year",modelBookings.get(position).year);
                    saveLocale("driverId",modelBookings.get(position).driverId);
                    // saveLocale commits synchronously, so every field above is stored before
                    // BookingDetials reads it back in its onCreate.
                    startActivity(new Intent(mContext,BookingDetials.class));
                }
            });

        }

        @Override
        public int getItemCount() {
            return modelBookings.size();
        }
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView start_location_name,end_location_name,price,date;
            LinearLayout booking;
            public ContactViewHolder(View itemView) {
                super(itemView);

                start_location_name = (TextView) itemView.findViewById(R.id.start_location_name);
                end_location_name = (TextView) itemView.findViewById(R.id.end_location_name);
                price = (TextView) itemView.findViewById(R.id.price);
                date = (TextView) itemView.findViewById(R.id.date);
                booking = (LinearLayout) itemView.findViewById(R.id.booking);
                // A Typeface is loaded from the font asset for each holder created; the price view
                // keeps the layout's font.
                Typeface typeface = Typeface.createFromAsset(getAssets(),  "fonts/Tajawal-Light.ttf");
                start_location_name.setTypeface(typeface);
                end_location_name.setTypeface(typeface);
                date.setTypeface(typeface);

            }
        }

    }

    public void saveLocale(String key,String value)
    {
        // The key doubles as the preferences file name, so each value lives in its own file;
        // commit writes synchronously and its result is ignored.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key,Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
    public String loadLocale(String key)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(key,Context.MODE_PRIVATE);
        // Returns an empty string for a key that was never saved.
        return prefs.getString(key,"");
    }
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A non-null active network means some connection is up; it does not show that the
        // internet or the server can be reached.
        return cm.getActiveNetworkInfo() != null;
    }
}
