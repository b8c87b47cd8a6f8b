// Stand-in for the Places SDK's FindAutocompletePredictionsRequest: the typed query (the session token is taken but
// not kept).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public final class FindAutocompletePredictionsRequest {
    private final String query;

    private FindAutocompletePredictionsRequest(String query) {
        this.query = query;
    }

    public static Builder builder() { return new Builder(); }

    public String getQuery() { return query; }

    public static final class Builder {
        private String query;

        public Builder setQuery(String query) { this.query = query; return this; }
        public Builder setSessionToken(AutocompleteSessionToken sessionToken) { return this; }

        public FindAutocompletePredictionsRequest build() { return new FindAutocompletePredictionsRequest(query); }
    }
}
