/*
 * Shows the taxi types saved under the "getDataCustomer" preference as a one-column list and lets
 * the user pick an available one. A tap on an available row resets the stored end point and cost,
 * writes the chosen type's fields into separate preference files, then shows the ShowMessageTrip
 * panel. From that panel, openTrip goes to OrderData and closeTrip goes to EndLocation, each
 * saving a different "onClicked" value first; cancel only hides the panel. The activity-level
 * onClick flag is shared by the panel and every row, so only one selection can be open at a time.
 */
package com.dorlabex.sd.passenger.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.assisstent.Taxi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowTaxi extends AppCompatActivity {
    Context mContext;
    RecyclerView recyclerView;
    /**
     * Filled once in onCreate from the saved JSON; the adapter is given this same list reference,
     * not a copy.
     */
    ArrayList<Taxi> item = new ArrayList<>();
    /**
     * Gate shared by every row and the cancel button: a tap on an available row sets it false, so
     * later row taps are ignored until cancel sets it back to true.
     */
    boolean onClick = true;
    ImageView Back;
    /**
     * Pictures are matched to rows by list position, not by TaxiID or TaxiImage: row 0 gets
     * economy3 and row 5 gets hilux1.
     */
    int[] taxiImage = {R.drawable.economy3, R.drawable.saloon1, R.drawable.prestige1, R.drawable.van1, R.drawable.economy5, R.drawable.hilux1};
    LinearLayout ShowMessageTrip;
    Button cancel, openTrip, closeTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_taxi);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        forceRTLIfSupported();
        // The light status bar flag (dark icons) and setStatusBarColor need API 23; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        ShowMessageTrip = findViewById(R.id.ShowMessageTrip);
        openTrip = findViewById(R.id.openTrip);
        closeTrip = findViewById(R.id.closeTrip);
        recyclerView = findViewById(R.id.recyclerview);
        GridLayoutManager recyclerLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setHasFixedSize(true);
        Back = findViewById(R.id.Back);
        cancel = findViewById(R.id.cancel);

        // The trip-choice panel stays hidden until an available taxi row is tapped.
        ShowMessageTrip.setVisibility(View.GONE);
        openTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveLocale uses commit, which writes synchronously, so these values are stored
                // before OrderData starts.
                saveLocale("onClicked", "true");
                saveLocale("usePromo", "true");
                startActivity(new Intent(mContext, OrderData.class));
                finish();
            }
        });
        closeTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as openTrip, except that "onClicked" is saved as false and
                // EndLocation opens; "usePromo" is true on both paths.
                saveLocale("onClicked", "false");
                saveLocale("usePromo", "true");
                startActivity(new Intent(mContext, EndLocation.class));
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick = true;
                ShowMessageTrip.setVisibility(View.GONE);
            }
        });
        try {
            // Expects an outer array whose first element is the array of taxi objects, e.g.
            // [[{"TaxiID":1,...},...],...]; only index 0 is read. If the key was never saved,
            // loadLocale returns "", the JSONArray constructor throws, and no adapter is set.
            JSONArray m_jArry = new JSONArray(loadLocale("getDataCustomer"));
            JSONArray taxiTypes = m_jArry.getJSONArray(0);
            for (int i = 0; i < taxiTypes.length(); i++) {
                JSONObject jo_inside = taxiTypes.getJSONObject(i);
                int TaxiID = jo_inside.getInt("TaxiID");
                String TaxiName = jo_inside.getString("TaxiName");
                int Rang = jo_inside.getInt("Rang");
                String TaxiImage = jo_inside.getString("TaxiImage");
                int Price = jo_inside.getInt("Price");
                int Number = jo_inside.getInt("Number");
                int available = jo_inside.getInt("available");
                // A missing or non-numeric field throws before setAdapter runs, so one bad entry
                // leaves the whole list unshown and only logs a warning.
                item.add(new Taxi(TaxiID, TaxiName, Rang, TaxiImage, Price, Number, available));
            }
            ContactTaxi contactTaxi = new ContactTaxi(mContext, item);
            recyclerView.setAdapter(contactTaxi);
        } catch (Exception ex) {
            Log.w("Exception ", "" + ex.getMessage());
        }
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The Back arrow and the system back both start MainActivity explicitly and close this
        // screen, instead of returning to whatever screen came before.
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    /**
     * Row clicks read and write the outer activity's onClick flag, its ShowMessageTrip panel and
     * its preferences, so this adapter depends on being an inner class of ShowTaxi.
     */
    public class ContactTaxi extends RecyclerView.Adapter<ContactTaxi.ContactViewHolder> {
        ArrayList<Taxi> ContactsArryList = new ArrayList<>();
        Context mContexts;

        public ContactTaxi(Context mContext, ArrayList<Taxi> item) {
            mContexts = mContext;
            ContactsArryList = item;
        }

        @Override
        public ContactTaxi.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContexts).inflate(R.layout.rowtaxi, parent, false);
            return new ContactTaxi.ContactViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, int position) {
            final int pos = position;
            holder.TaxiName.setText(ContactsArryList.get(position).TaxiName);
            // Only the first six types have a picture; a later one shows none.
            holder.TaxiImage.setImageResource(position < taxiImage.length ? taxiImage[position] : 0);
            // Builds the price line from the localized "from" label, the Rang value and an SDG
            // suffix, e.g. Rang 150 gives "<label> 150 SDG ".
            holder.Rang.setText(mContexts.getString(R.string.ShowTaxiFrom)+" " + ContactsArryList.get(position).Rang + " SDG ");
            holder.Number.setText(String.valueOf(ContactsArryList.get(position).Number));
            // Available 0 shows available1 and hides available2; any other value does the reverse.
            if (ContactsArryList.get(position).Available == 0) {
                holder.available1.setVisibility(View.VISIBLE);
                holder.available2.setVisibility(View.GONE);
            } else {
                holder.available1.setVisibility(View.GONE);
                holder.available2.setVisibility(View.VISIBLE);

            }
            holder.OnClickTaxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the flag is false (panel open), taps on any row do nothing.
                    if (onClick) {
                        onClick = false;
                        // Only Available exactly 1 can be selected; 0 or any other value puts the
                        // flag back to true and shows the unavailable toast.
                        if (ContactsArryList.get(pos).Available == 1) {
                            // Resets the stored distance and cost to "0" and the end point to
                            // "NULL" and zero coordinates before the new choice is saved.
                            saveLocale("Distance", "0");
                            saveLocale("CostPath", "0");
                            saveLocale("LocationNameEnd", "NULL");
                            saveLocale("LatitudeEnd", String.valueOf(0));
                            saveLocale("LongitudeEnd", String.valueOf(0));
                            holder.OnClickTaxi.setBackgroundResource(R.drawable.borderonclick);
                            // Each field is saved as a string in its own preferences file, along
                            // with the row's list position.
                            saveLocale("CarID", String.valueOf(ContactsArryList.get(pos).TaxiID));
                            saveLocale("position", String.valueOf(pos));

                            saveLocale("TaxiName", ContactsArryList.get(pos).TaxiName);
                            saveLocale("TaxiNumber", String.valueOf(ContactsArryList.get(pos).Number));
                            saveLocale("Costkm", String.valueOf(ContactsArryList.get(pos).Price));
                            saveLocale("RangTaxi", String.valueOf(ContactsArryList.get(pos).Rang));
                            saveLocale("Images", String.valueOf(ContactsArryList.get(pos).TaxiImage));
                            holder.OnClickTaxi.setBackgroundResource(R.drawable.border5);
                            saveLocale("Noting", "NULL");
                            // Records this screen as the trip's source, then shows the panel whose
                            // buttons choose the next screen.
                            saveLocale("typetrip", "ShowTaxi");
                            ShowMessageTrip.setVisibility(View.VISIBLE);
                        } else {
                            onClick = true;
                            Toast.makeText(mContexts, mContext.getString(R.string.ShowTaxiAvailable), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ContactsArryList.size();
        }


        public class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView TaxiName, Number, Rang;
            ImageView TaxiImage;
            LinearLayout OnClickTaxi, available1, available2;

            public ContactViewHolder(View itemView) {
                super(itemView);
                TaxiName = itemView.findViewById(R.id.TaxiName);
                TaxiImage = itemView.findViewById(R.id.TaxiImage);
                Rang = itemView.findViewById(R.id.Rang);
                Number = itemView.findViewById(R.id.Numbers);
                OnClickTaxi = itemView.findViewById(R.id.OnClickTaxi);
                available1 = itemView.findViewById(R.id.available1);
                available2 = itemView.findViewById(R.id.available2);
            }
        }
    }

    // Each key is stored in its own preferences file of the same name
    public void saveLocale(String key, String value) {
        // Values are always stored as strings, so callers convert numbers with String.valueOf.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String loadLocale(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        // An unset key reads as the empty string, never null.
        return prefs.getString(key, "");
    }

    /**
     * setLayoutDirection exists from API 17; older versions keep the default left-to-right layout.
     */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
}
