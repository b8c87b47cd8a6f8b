// Stand-in for the Places SDK's AutocompletePrediction: a place that matched the query. Primary text is the name,
// full text "name, address"; the given style marks the matched part of the name.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final Place place;
    private final int matchStart, matchEnd;

    public AutocompletePrediction(Place place, int matchStart, int matchEnd) {
        this.place = place;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    public String getPlaceId() { return place.getId(); }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) { return styled(place.getName(), matchStyle); }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(place.getName() + ", " + place.getAddress(), matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle style) {
        SpannableString s = new SpannableString(text);
        if (style != null && matchEnd > matchStart) {
            s.setSpan(CharacterStyle.wrap(style), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
