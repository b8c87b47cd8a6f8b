// Stand-in for the Places SDK's AutocompleteSessionToken: an opaque session token (it carries nothing here, as the
// stand-in client has no sessions).
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {}

    public static AutocompleteSessionToken newInstance() { return new AutocompleteSessionToken(); }
}
