package com.dorlabex.sd.passenger.callApi;

/**
 * Retrofit service of the app's server. No screen calls anything through it yet, so it declares
 * no endpoints; they are added here as Retrofit-annotated methods when a screen needs one.
 */
public interface SooqNetApi {
}
