package com.dorlabex.sd.passenger.Connections;

import android.content.Context;
import android.util.Log;

import com.dorlabex.sd.passenger.assisstent.UpDateIPAddress;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts a form to ApiCall.ipAddress + action with OkHttp and hands the reply text to
 * upDateIPAddress.result. The call runs on OkHttp's own thread, so result is called there too.
 */
public class getDataUpDateIP {

    public static UpDateIPAddress upDateIPAddress;

    Context mContext;

    public getDataUpDateIP(Context mContext) {
        this.mContext = mContext;
    }

    public static void loadDataFromServer(FormBody formBody, final String action) {
        // The service's client with the 15 s read timeout, when the service is set.
        OkHttpClient client = upDateIPAddress != null ? upDateIPAddress.eagerClient : new OkHttpClient();

        Request request = new Request.Builder()
                .url(ApiCall.ipAddress + action)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("getDataUpDateIP", action + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        Log.w("getDataUpDateIP", action + " HTTP " + response.code());
                        return;
                    }
                    String result = body != null ? body.string() : "";
                    if (upDateIPAddress != null) {
                        upDateIPAddress.result(result);
                    }
                }
            }
        });
    }
}
