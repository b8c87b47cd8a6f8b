// Stand-in for Google Play services' Api: stands for an API a GoogleApiClient is built with (nothing is looked up).
package com.google.android.gms.common.api;

public final class Api {
}
