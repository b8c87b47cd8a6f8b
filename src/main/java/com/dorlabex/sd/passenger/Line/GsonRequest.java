/*
 * Volley request that turns a reply body into one object of a given class with Gson:
 * parseNetworkResponse decodes and parses on Volley's worker thread, and deliverResponse then
 * passes the object to the listener on the main thread.
 */
package com.dorlabex.sd.passenger.Line;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose reply body is JSON, turned by Gson into an object of the given class
 * (for example the Directions reply into Direction).
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    /**
     * method is a Volley Request.Method constant such as GET; errorListener receives both network
     * and parse failures.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // JSON is UTF-8 unless the reply names another charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Gson yields null for an empty body, so that case goes to the error listener as a
            // ParseError instead of reaching the listener as a null object.
            T result = gson.fromJson(json, clazz);
            if (result == null) {
                return Response.error(new ParseError(new JsonSyntaxException("empty reply")));
            }
            // parseCacheHeaders lets the queue cache the reply as far as its headers allow.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
