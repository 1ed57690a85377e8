/*
 * Decodes the body with the charset from the response headers and parses it into clazz. Success
 * goes to listener and failure to the error listener. cacheEntry, shared with StringRequest, gives
 * every parsed answer a cache entry.
 */
package com.pritalia.webservice.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * A GET whose JSON answer is read by Gson into clazz. The answer is always kept in the Volley
 * cache under the url, since ServiceBase reads it back from there.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson;
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, GsonBuilder gsonBuilder, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // A null builder gives Gson's default settings.
        this.gson = gsonBuilder != null ? gsonBuilder.create() : new Gson();
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's own, so no extra headers are sent.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 applies when Content-Type names no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, clazz), cacheEntry(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * The cache entry of an answer, made even when its headers forbid caching: its validity is
     * kept by CacheManager, not by the headers.
     */
    static Cache.Entry cacheEntry(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        // Volley returns null when Cache-Control says no-cache or no-store. The fallback entry
        // keeps ttl 0, so Volley treats it as expired while its data stays readable.
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        return entry;
    }
}
