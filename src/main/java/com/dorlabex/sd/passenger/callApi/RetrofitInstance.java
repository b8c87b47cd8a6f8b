package com.dorlabex.sd.passenger.callApi;

import com.dorlabex.sd.passenger.Connections.ApiCall;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client once. Its base is the server of ApiCall.ipAddress (scheme, host and
 * port) followed by "/", since Retrofit needs a base URL ending in "/".
 */
public class RetrofitInstance {
    private static Retrofit retrofit;

    public static synchronized SooqNetApi getSooqDataService() {
        if (retrofit == null) {
            // For example "https://rides.example:8443/service/Passenger?action=" gives
            // "https://rides.example:8443/".
            HttpUrl baseUrl = HttpUrl.get(ApiCall.ipAddress).resolve("/");
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(SooqNetApi.class);
    }
}
