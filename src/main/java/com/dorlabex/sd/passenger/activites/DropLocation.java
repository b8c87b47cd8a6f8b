/*
 * Shows a map whose centre marks the drop-off point, lets the user move it by panning, by
 * searching place predictions or by picking a saved history entry, and on confirm fetches a route
 * to decide whether to open MapsActivity. Each camera stop writes the centre to the drop_latitude
 * and drop_longitude keys and geocodes it on a worker thread, and GeocoderHandler shows the
 * resulting address and reveals the confirm button. All state that outlives a callback, such as
 * pickup and drop coordinates, the address, trip figures and the search history, goes through
 * saveLocale and loadLocale. The confirm path reads the pickup and drop keys, requests directions
 * through Volley, stores distance and minutes, then starts MapsActivity and finishes.
 */
package com.dorlabex.sd.passenger.activites;

import afu.org.checkerframework.checker.nullness.qual.NonNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Info;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.dorlabex.sd.passenger.Line.GsonRequest;
import com.dorlabex.sd.passenger.Line.Helper;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;
import com.dorlabex.sd.passenger.assisstent.Loader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Views are looked up once in onCreate, and mMap stays null until onMapReady runs. Coordinates,
 * addresses and history entries pass between callbacks through saveLocale and loadLocale, not
 * through fields.
 */
public class DropLocation extends FragmentActivity implements OnMapReadyCallback {
    TextView loading, address;
    EditText placesName;
    Button confirm, button2;
    Loader loader;
    /**
     * The activity itself serves as the context for preferences, the loader, intents and adapters.
     * PlacesAutoCompleteAdapter declares its own mContext, which hides this one inside that class.
     */
    Context mContext = this;

    /**
     * Assigned in onMapReady. Code that runs earlier and touches it, such as zoom(), would hit a
     * null map.
     */
    private GoogleMap mMap;
    RecyclerView mRecyclerView, recycler;
    ImageView cancelPlaces;
    private LinearLayoutManager mLinearLayoutManager;
    private PlacesAutoCompleteAdapter mAutoCompleteAdapter;
    LinearLayout searshPlaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_location);
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation is current when the screen opens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread, once the map fragment has a GoogleMap.
        mapFragment.getMapAsync(this);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and setStatusBarColor need API 23, so older devices keep
        // their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        loader = new Loader(mContext);
        confirm = (Button) findViewById(R.id.confirm);
        button2 = (Button) findViewById(R.id.button2);
        loading = (TextView) findViewById(R.id.loading);
        searshPlaces = (LinearLayout) findViewById(R.id.searshPlaces);
        address = (TextView) findViewById(R.id.address);
        // The search panel starts hidden, and so does button2. button2 appears while the camera
        // moves, and confirm comes back once an address reply arrives.
        searshPlaces.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);

        placesName = (EditText) findViewById(R.id.placesName);
        cancelPlaces = (ImageView) findViewById(R.id.cancelPlaces);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searshPlaces.setVisibility(View.VISIBLE);

            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searshPlaces.setVisibility(View.GONE);

            }
        });

        // Same effect as onBackPressed: records "DropLocation" under "class", opens MainActivity
        // and closes this screen.
        findViewById(R.id.BACK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLocale("class", "DropLocation");
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        });

        // The loader is stopped only by the success listener. On a network error it keeps spinning
        // while the request is retried.
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveLocale("onBack", "true");
                saveLocale("step_trip", "0");
                loader.start();
                getDistance();
            }
        });

        findViewById(R.id.zoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the start value 17.5, taps give 18.5, 19.5 and 20.5. At 20.5 the test
                // fails, so 20.5 is the highest level reachable this way.
                if (zoomIn_zoomOut < 20) {
                    zoomIn_zoomOut = zoomIn_zoomOut + 1.0;
                    zoom();
                }
            }
        });

        findViewById(R.id.zoomOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From 17.5, taps step down to 11.5 and then 10.5. At 10.5 the test fails, so 10.5
                // is the lowest level reachable this way.
                if (zoomIn_zoomOut > 11) {
                    zoomIn_zoomOut = zoomIn_zoomOut - 1.0;
                    zoom();
                }
            }
        });

        //recyclerView places
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);

        //recyclerView History
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recycler.setHasFixedSize(true);

        // Places must be initialised before the adapter is built, because its constructor calls
        // Places.createClient.
        Places.initialize(this, mContext.getString(R.string.key_maps));
        mAutoCompleteAdapter = new PlacesAutoCompleteAdapter(this);

        // filterTextWatcher reacts in afterTextChanged, and the anonymous watcher added below
        // reacts in onTextChanged. An edit that leaves more than seven characters passes the text
        // to the filter from both listeners.
        placesName.addTextChangedListener(filterTextWatcher);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAutoCompleteAdapter);
        mAutoCompleteAdapter.notifyDataSetChanged();

        placesName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The threshold is a length above 7. "abcdefgh" (8 characters) starts a prediction
                // request, while "abcdefg" (7) does not. This watcher never switches back to the
                // history list; filterTextWatcher does that.
                if (!s.toString().equals("") && s.length() > 7) {
                    mAutoCompleteAdapter.getFilter().filter(s.toString());
                    cancelPlaces.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        customFont();

        Log.e("size_searsh", "" + loadLocale("size_searsh"));
        // "-1" is the marker for no saved searches. Any other value is taken as the entry count
        // that ContactCar.getItemCount parses.
        if (!loadLocale("size_searsh").equals("-1")) {
            ContactCar mContactCar = new ContactCar(mContext);
            recycler.setAdapter(mContactCar);
            recycler.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps the two lists exclusive: predictions show for queries over seven characters, and the
     * history list shows otherwise. Visibility is swapped only when the current state differs.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Same length rule as the other watcher, so both issue a filter call on such an edit.
            if (!s.toString().equals("") && s.length() > 7) {
                Log.e("filterTextWatcher", "if");
                mAutoCompleteAdapter.getFilter().filter(s.toString());
                if (mRecyclerView.getVisibility() == View.GONE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
            } else {
                // Clearing or shortening the query to seven characters or fewer puts the history
                // list back in place of the predictions.
                Log.e("filterTextWatcher", "else");
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mRecyclerView.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Reverse-geocodes a point off the main thread, because Geocoder.getFromLocation blocks. The
     * reply reaches the handler as what=1 with the text under "address", or as what=0 for no
     * result or an error.
     */
    public void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Addresses come back in the device's default locale.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> list = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    // An empty or null list leaves result null, which becomes what=0 below.
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back the first two address lines, or the first alone
                        result = address.getAddressLine(0) + (address.getMaxAddressLineIndex() > 0 ? ", " + address.getAddressLine(1) : "");
                    }
                } catch (IOException e) {
                    // A geocoder I/O failure ends the thread after sending what=0, so the handler
                    // still fills in the fallback text and shows confirm.
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    message.what = 0;
                    message.sendToTarget();
                    return;
                } catch (Throwable e) {
                    // Any other throwable also notifies the handler before being rethrown, so the
                    // screen is never left waiting on "Loading...".
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    message.what = 0;
                    message.sendToTarget();
                    throw e;
                }
                Message message = Message.obtain();
                message.setTarget(handler);
                if (result != null) {
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    message.setData(bundle);
                } else message.what = 0;
                message.sendToTarget();
            }
        };
        thread.start();
    }

    /**
     * Created in onCameraIdle on the main thread, so new Handler() binds to the main looper and
     * handleMessage may update views. Each camera stop gets its own handler and thread, and
     * replies are applied in arrival order.
     */
    private class GeocoderHandler extends Handler {
        String result = null;

        @Override
        public void handleMessage(Message message) {
            // what=1 carries the address string; every other value is treated as no address.
            switch (message.what) {
                case 1: {
                    Bundle bundle = message.getData();
                    result = bundle.getString("address");
                    break;
                }
                default:
                    result = null;
            }

            // Both branches store the shown text as drop_location_name, restore the title, show
            // confirm and hide button2. They differ only in the text used.
            if (result != null) {
                saveLocale("drop_location_name", result);
                loading.setText(mContext.getResources().getString(R.string.drop_location));
                address.setText(result);
                confirm.setVisibility(View.VISIBLE);
                button2.setVisibility(View.GONE);
            } else {
                // A fixed placeholder address is stored and shown when geocoding yields nothing.
                result = "Unnamed Road, السودان,, السودان ,null";
                saveLocale("drop_location_name", result);
                loading.setText(mContext.getResources().getString(R.string.drop_location));
                address.setText(result);
                confirm.setVisibility(View.VISIBLE);
                button2.setVisibility(View.GONE);
            }
        }
    }

    private void getDistance() {
        // The route runs from the stored pickup coordinates to the stored drop coordinates. The
        // drop keys are the ones last written by a camera stop, a search pick or a history pick.
        String URL = Helper.getUrl(
                loadLocale("pick_latitude"), loadLocale("pick_longitude"), loadLocale("drop_latitude"), loadLocale("drop_longitude"));

        Direction(URL);
    }

    private void Direction(String url) {
        GsonRequest<Direction> request = new GsonRequest<>(
                Request.Method.GET,
                url,
                Direction.class,
                createRequestSuccessListener_distance(),
                createRequestErrorListener_distance());
        // 15000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers the response or error to the listeners below on the main thread.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    private Response.Listener<Direction> createRequestSuccessListener_distance() {
        return new Response.Listener<Direction>() {
            @Override
            public void onResponse(Direction response) {
                try {
                    // Only route 0, leg 0 is read. Any exception while reading it, or a status
                    // other than OK, is logged and stops the loader, so confirm can be tapped again.
                    if (response.getStatus().equals("OK")) {
                        Info info = response.getRouteList().get(0).getLegList().get(0).getDistance();
                        // The duration text is read as minutes; for example, "25 mins" gives "25"
                        // and "1 hour 5 mins" gives "65".
                        String[] time = response.getRouteList().get(0).getLegList().get(0).getDuration().getText().split(" ");
                        int minutes = 0;
                        for (int t = 0; t + 1 < time.length; t += 2)
                            minutes += Integer.valueOf(time[t]) * (time[t + 1].startsWith("day") ? 1440 : time[t + 1].startsWith("hour") ? 60 : 1);
                        saveLocale("time_trip", String.valueOf(minutes));

                        // The API value is in metres. For example, 12345 becomes 12.345 km.
                        double dist = Double.valueOf(info.getValue()) / 1000;
                        String lastVal = String.valueOf(dist);
                        // Keeps one digit after the point without rounding: "12.345" gives "12.3"
                        // and "5.0" stays "5.0".
                        int k = lastVal.indexOf(".") + 2;
                        lastVal = lastVal.substring(0, k);
                        saveLocale("distance", lastVal);
                        // The cost and the reach counters are reset to "0" for the next screen.
                        saveLocale("cost", "0");
                        saveLocale("distance_reach", "0");
                        saveLocale("time_reach", "0");

                        // "from_class" tells the next screen where it was opened from. finish()
                        // removes this screen from the back stack.
                        loader.stop();
                        saveLocale("from_class", "DropLocation");
                        startActivity(new Intent(mContext, MapsActivity.class));
                        finish();

                    } else {
                        Log.e("direction", "--------------------------------------filed");
                        loader.stop();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("createRequest  ", "--------------------------------------" + e);
                    loader.stop();
                }

            }
        };
    }

    private Response.ErrorListener createRequestErrorListener_distance() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley has already used up its retry policy by the time this runs.
                error.printStackTrace();
                Log.e("ErrorListener", "" + error);
                // A failed request re-issues getDistance with the same stored coordinates after
                // 3 s, unless the screen is closing; the loader keeps running meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) getDistance();
                    }
                }, 3000);

            }
        };
    }

    /**
     * Must run after the views are bound in onCreate, since it sets the typeface on those fields.
     */
    private void customFont() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Tajawal-Light.ttf");
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        loading.setTypeface(typeface);
        confirm.setTypeface(typeface);
        button2.setTypeface(typeface);
        address.setTypeface(typeface);
        textView3.setTypeface(typeface);
    }

    @Override
    public void onBackPressed() {
        // The key and MainActivity launch match the BACK button, so both exits leave the same
        // "class" value behind.
        super.onBackPressed();

        saveLocale("class", "DropLocation");
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    /**
     * Works only if some view holds focus; with none it does nothing.
     */
    private void hideKeyboard() {
        // Check if a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the tapped view's window token, so it works even when no view currently has focus.
     */
    private void hideSoftKeyBoardOnTabClicked(View v) {
        if (v != null && mContext != null) {
            InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it on the focused view.
     */
    private void showKeyboard() {
        // Check if a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Saving String Values
     */
    public void saveLocale(String name, String value) {
        // Each key gets its own preferences file named after the key. commit() writes
        // synchronously on the calling thread, and its boolean result is ignored.
        SharedPreferences sharedPref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Retrieving String Values
     */
    public String loadLocale(String name) {
        // Returns "" when the key has never been written. Callers that parse the result need a
        // numeric value already stored.
        SharedPreferences sharedPref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPref.getString(name, "");
    }

    private void forceRTLIfSupported() {
        // Layout direction on views needs API 17; below that the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }


    /**
     * Fills the search list from Places autocomplete. Filtering runs on the filter's worker
     * thread, the result list is swapped in on the UI thread, and a row tap fetches the place and
     * moves the map there.
     */
    private class PlacesAutoCompleteAdapter extends RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder> implements Filterable {
        private static final String TAG = "PlacesAutoAdapter";
        /**
         * Replaced as a whole in publishResults and never changed in place, so bound positions
         * always index the current list.
         */
        private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();
        private Context mContext;
        private CharacterStyle STYLE_BOLD;
        private CharacterStyle STYLE_NORMAL;
        /**
         * Created from the context given to the constructor. This needs Places.initialize to have
         * run first.
         */
        private final PlacesClient placesClient;

        public PlacesAutoCompleteAdapter(Context context) {
            mContext = context;
            STYLE_BOLD = new StyleSpan(Typeface.BOLD);
            STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);

            // Create a new Places client instance.
            placesClient = Places.createClient(context);
        }

        @Override
        public Filter getFilter() {
            // A fresh Filter is built on every call, so each keystroke gets its own filter.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs on the filter's background thread, which is why
                    // getPredictions may block on Tasks.await.
                    try {
                        Log.e("constraint", "" + constraint);
                        FilterResults results = new Filter.FilterResults();
                        Log.e("results", "... " + results);
                        if (constraint != null) {
                            // The list is handed over in publishResults, on the UI thread.
                            ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                            Log.e("mResultList", "... " + resultList);
                            if (resultList != null) {
                                Log.e("FilterResults", "The API successfully returned results");
                                results.values = resultList;
                                results.count = resultList.size();
                            }
                        }
                        return results;
                    } catch (Exception e) {
                        Log.e("FilterResults-Ex", " " + e);
                        // A null FilterResults is accepted by publishResults, which then leaves
                        // the list as it was.
                        return null;
                    }
                }


                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        // An empty or failed result keeps the previous rows on screen rather than
                        // clearing them.
                        if (results != null && results.count > 0) {
                            mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                            notifyDataSetChanged();
                        } else {
                            Log.e("publishResults", " result invalidate");
                        }
                    } catch (Exception e) {
                        Log.e("publishResults-Ex", "  " + e);
                    }
                }
            };
        }

        /**
         * Returns the filtered result of autocomplete api Google places
         *
         * @param constraint is the typed letters in input
         */

        private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
            // Runs synchronously and returns an empty list when the task fails or times out. It
            // returns null only when building or reading the request throws.
            try {
                final ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
                // A new session token is made per query, so successive keystrokes are not grouped
                // into one session.
                final AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
                // Use the builder to create a FindAutocompletePredictionsRequest.
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                        .setSessionToken(token)
                        .setQuery(constraint.toString())
                        .build();


                Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);

                try {
                    // Waits up to 60 s. Timeout, interruption and execution failures are only
                    // printed; the isSuccessful check below then yields an empty list.
                    Tasks.await(task, 60, TimeUnit.SECONDS);
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    e.printStackTrace();
                }

                if (task.isSuccessful()) {
                    FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = task.getResult();
                    if (findAutocompletePredictionsResponse != null) {
                        for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                            // The primary text becomes the row title (area) and the full text its
                            // address line. toString() drops the bold and normal spans.
                            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getPrimaryText(STYLE_NORMAL).toString(), prediction.getFullText(STYLE_BOLD).toString()));
                        }
                    }
                }
                return resultList;
            } catch (Exception e) {
                Log.e("Exception", " " + e);
                return null;
            }
        }

        /**
         * Holder for Places Geo Data Autocomplete API results
         */
        public class PredictionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * TitleAddress and address show the row's text, and the place-selected callback reads
             * them back as the name and address to save.
             */
            private TextView TitleAddress, address;
            private RelativeLayout mRow;
            ImageView start, history;

            PredictionHolder(View itemView) {
                super(itemView);

                TitleAddress = (TextView) itemView.findViewById(R.id.TitleAddress);
                address = (TextView) itemView.findViewById(R.id.Address);
                mRow = (RelativeLayout) itemView.findViewById(R.id.predictedRow);
                start = (ImageView) itemView.findViewById(R.id.ic_start);
                history = (ImageView) itemView.findViewById(R.id.ic_history);
                // The typeface is loaded from assets once per created holder, not per bind.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Tajawal-Light.ttf");

                TitleAddress.setTypeface(typeface);
                address.setTypeface(typeface);
                // The listener is on the whole row, and onClick then checks the clicked view's id.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    hideSoftKeyBoardOnTabClicked(view);
                    // getAdapterPosition can be NO_POSITION during layout changes. The resulting
                    // index exception is caught by the outer catch.
                    final PlaceAutocomplete item = mResultList.get(getAdapterPosition());
                    final String placeId = String.valueOf(item.placeId);
                    // The fetch runs only when the clicked item view itself carries the
                    // predictedRow id.
                    if (view.getId() == R.id.predictedRow) {
                        /**
                         * Issue a request to the Places API to retrieve a Place object
                         * with the placeID of the selected autocomplete prediction.
                         */

                        // Specify the fields to return.
                        final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                        // Construct a request object, passing the place ID and fields array.
                        final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();

                        // Only ID, name, lat/lng and address are requested. Both callbacks run on
                        // the main thread.
                        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                            @Override
                            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                                Place place = fetchPlaceResponse.getPlace();
                                // The name saved is the row's visible title, not the fetched place
                                // name.
                                saveLocale("drop_location_name", TitleAddress.getText().toString());
                                // Setting this text fires both text watchers, so a title longer
                                // than seven characters issues a new prediction query.
                                placesName.setText(TitleAddress.getText().toString());
                                LatLng latLng = place.getLatLng();
                                saveLocale("drop_latitude", String.valueOf(latLng.latitude));
                                saveLocale("drop_longitude", String.valueOf(latLng.longitude));

                                searshPlaces.setVisibility(View.GONE);
                                // When the animation ends, onCameraIdle rewrites the drop keys
                                // with the map centre and geocodes it. drop_location_name is then
                                // replaced by the geocoded address.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.5f));
                                try {
                                    // History is an indexed list of four keys per entry plus a
                                    // count in size_searsh. With "-1" the entry goes to index 0
                                    // and the count becomes 1.
                                    if (loadLocale("size_searsh").equals("-1")) {
                                        int i = 0;
                                        saveLocale("location_title" + i, TitleAddress.getText().toString());
                                        saveLocale("location_address" + i, address.getText().toString());
                                        saveLocale("location_latitude" + i, String.valueOf(latLng.latitude));
                                        saveLocale("location_longitude" + i, String.valueOf(latLng.longitude));
                                        saveLocale("size_searsh", String.valueOf(1));
                                    } else {
                                        // Appends at index = count. For example, with "2" the
                                        // entry is stored at index 2 and the count becomes "3". No
                                        // duplicate check is made, so a place picked twice is
                                        // stored twice.
                                        int i = Integer.valueOf(loadLocale("size_searsh"));
                                        saveLocale("location_title" + i, TitleAddress.getText().toString());
                                        saveLocale("location_address" + i, address.getText().toString());
                                        saveLocale("location_latitude" + i, String.valueOf(latLng.latitude));
                                        saveLocale("location_longitude" + i, String.valueOf(latLng.longitude));

                                        Log.e("count-1", "  " + i);
                                        saveLocale("size_searsh", String.valueOf(i + 1));
                                        Log.e("count-2", "  " + (i + 1));
                                        Log.e("size_", "" + loadLocale("size_searsh"));
                                    }
                                } catch (Exception e) {
                                    Log.e("Ex-save-locat", "" + e);
                                }


                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Only ApiException failures are logged; any other failure is
                                // ignored.
                                if (e instanceof ApiException) {
                                    Log.e("Ex....1", " " + e);
                                }
                            }
                        });


                    }
                } catch (Exception e) {
                    Log.e("Ex...2", "" + e);
                }
            }
        }


        @NonNull
        @Override
        public PredictionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows use the same layout as ContactCar. onBindViewHolder toggles the start and
            // history icons to tell the two lists apart.
            final LayoutInflater layoutInflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            final View convertView = layoutInflater.inflate(R.layout.searchview_adapter, parent, false);
            return new PredictionHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull PredictionHolder holder, int position) {
            // The address line gets the full text, and the title gets the primary text.
            holder.address.setText(mResultList.get(position).address);
            holder.TitleAddress.setText(mResultList.get(position).area);
            holder.history.setVisibility(View.GONE);
            holder.start.setVisibility(View.VISIBLE);
        }


        @Override
        public int getItemCount() {
            // Counts the current result list only, which is empty until the first successful
            // query.
            return mResultList.size();
        }

        public PlaceAutocomplete getItem(int position) {
            return mResultList.get(position);
        }

        /**
         * Holder for Places Geo Data Autocomplete API results.
         */

        private class PlaceAutocomplete {
            /**
             * placeId is passed to fetchPlace, area fills the row title and address the second
             * line. toString returns area.
             */
            public CharSequence placeId, area, address;

            PlaceAutocomplete(CharSequence placeId, CharSequence area, CharSequence address) {
                this.placeId = placeId;
                this.area = area;
                this.address = address;
            }

            @Override
            public String toString() {
                return area.toString();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // drop_latitude and drop_longitude must already hold numeric text; Double.valueOf throws
        // NumberFormatException on an empty value. The camera starts at the current zoomIn_zoomOut
        // level.
        LatLng placeDestination = new LatLng(Double.valueOf(loadLocale("drop_latitude")), Double.valueOf(loadLocale("drop_longitude")));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(placeDestination, (float) zoomIn_zoomOut));

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Each stop of the camera, from a drag, zoom or animation, makes the map centre
                // the new drop point and starts a geocode for it.
                LatLng center = mMap.getCameraPosition().target;
                saveLocale("drop_latitude", String.valueOf(center.latitude));
                saveLocale("drop_longitude", String.valueOf(center.longitude));

                Location location = new Location("");
                location.setLatitude(center.latitude);
                location.setLongitude(center.longitude);
                getAddressFromLocation(location, mContext, new GeocoderHandler());
            }
        });

        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // While the camera moves, the address is cleared and confirm is swapped for
                // button2, so an outdated address cannot be confirmed.
                loading.setText("Loading...");
                address.setText("");
                confirm.setVisibility(View.GONE);
                button2.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Current zoom level, changed only by the zoom buttons in steps of 1.0 and applied by zoom().
     * The initial 17.5 is also used by onMapReady.
     */
    double zoomIn_zoomOut = 17.5;

    private void zoom() {
        // Keeps the current centre and changes only the zoom. If mMap is still null, the exception
        // is swallowed and the tap has no effect.
        try {
            LatLng center = mMap.getCameraPosition().target;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, (float) zoomIn_zoomOut));
        } catch (Exception e) {
        }
    }

    /**
     * Lists saved searches straight from preferences: getItemCount parses the count, and each bind
     * reads location_title and location_address at its position.
     */
    public class ContactCar extends RecyclerView.Adapter<ContactCar.ContactViewHolder> {
        Context mContexts;

        public ContactCar(Context context) {
            mContexts = context;
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView TitleAddress, Address;
            RelativeLayout predictedRow;
            ImageView start, history;

            public ContactViewHolder(View itemView) {
                super(itemView);
                TitleAddress = (TextView) itemView.findViewById(R.id.TitleAddress);
                Address = (TextView) itemView.findViewById(R.id.Address);
                predictedRow = (RelativeLayout) itemView.findViewById(R.id.predictedRow);
                start = (ImageView) itemView.findViewById(R.id.ic_start);
                history = (ImageView) itemView.findViewById(R.id.ic_history);
                // As in PredictionHolder, the typeface is loaded from assets once per created
                // holder.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Tajawal-Light.ttf");
                TitleAddress.setTypeface(typeface);
                Address.setTypeface(typeface);
            }
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(mContexts).
                    inflate(R.layout.searchview_adapter, parent, false);
            return new ContactViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, final int position) {

            // The position is the history index, so entries show in the order they were saved,
            // oldest first.
            holder.TitleAddress.setText(loadLocale("location_title" + position));
            holder.Address.setText(loadLocale("location_address" + position));
            // Shows the history icon and hides the start icon, the reverse of the prediction rows.
            holder.history.setVisibility(View.VISIBLE);
            holder.start.setVisibility(View.GONE);

            holder.predictedRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Copies the stored entry into the drop keys before moving the camera. The
                    // following onCameraIdle then overwrites them with the centre and the geocoded
                    // name.
                    saveLocale("drop_location_name", loadLocale("location_title" + position));
                    saveLocale("drop_latitude", loadLocale("location_latitude" + position));
                    saveLocale("drop_longitude", loadLocale("location_longitude" + position));

                    searshPlaces.setVisibility(View.GONE);
                    LatLng placeDestination = new LatLng(Double.valueOf(loadLocale("location_latitude" + position)), Double.valueOf(loadLocale("location_longitude" + position)));
                    // Uses the same 16.5 zoom as a prediction pick.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(placeDestination, 16.5f));

                }
            });

        }


        @Override
        public int getItemCount() {
            // size_searsh must hold a number here. This adapter is attached only when the value is
            // not "-1".
            return Integer.valueOf(loadLocale("size_searsh"));
        }
    }

}
