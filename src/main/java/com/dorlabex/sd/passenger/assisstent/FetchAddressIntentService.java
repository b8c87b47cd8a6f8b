package com.dorlabex.sd.passenger.assisstent;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up one address for a Location passed in the intent and logs its lines. Nothing is sent
 * back to the caller.
 */
public class FetchAddressIntentService extends IntentService {
    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        // Get the location passed to this service through an extra.
        if (intent == null) {
            return;
        }
        // A missing extra gives null here. getLatitude then throws inside the try below, and the
        // catch-all leaves addresses null.
        Location location = intent.getParcelableExtra(
                "com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // In this sample, get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            Log.w("service_not_available", "..........."+ioException);
        } catch (Exception e) {
            // Also catches IllegalArgumentException, which Geocoder throws for latitude or
            // longitude out of range.
            Log.w("service_not_available", "..........."+e);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            Log.w("errorMessage", "........................errorMessage");

        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Collect the address lines and log them.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.w("addressFragments", ".................."+addressFragments);

        }
    }
    }
