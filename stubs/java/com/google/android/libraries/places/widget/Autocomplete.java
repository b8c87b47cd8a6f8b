// Stand-in for the Places SDK's Autocomplete: reads the result of the autocomplete screen from its Intent.
// There is no such screen here; a result Intent carries the picked place's id (a PlacesData id) under
// EXTRA_PLACE_ID, or an error's status under EXTRA_STATUS_CODE and EXTRA_STATUS_MESSAGE.
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.PlacesData;
import com.google.android.libraries.places.api.model.Place;

public final class Autocomplete {
    public static final String EXTRA_PLACE_ID = "places/place_id";
    public static final String EXTRA_STATUS_CODE = "places/status_code";
    public static final String EXTRA_STATUS_MESSAGE = "places/status_message";

    private Autocomplete() {}

    public static Place getPlaceFromIntent(Intent intent) {
        return PlacesData.byId(intent.getStringExtra(EXTRA_PLACE_ID));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
