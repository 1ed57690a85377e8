/*
 * Captures the URL, an optional GsonBuilder, the target class and the headers once, then turns
 * them into a GsonRequest whenever ServiceBase supplies its success and error listeners. The URL
 * doubles as the cache key that ServiceBase uses for lookup and invalidation.
 */
package com.pritalia.webservice.builder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.pritalia.webservice.common.GsonRequest;

import java.util.Map;

public class GsonRequestBuilder<T> implements RequestBuilderBase<T> {
    private String url;
    private GsonBuilder gsonBuilder;
    private Class<T> clazz;
    private Map<String, String> headers;

    public GsonRequestBuilder(String url, GsonBuilder gsonBuilder, Class<T> clazz, Map<String, String> headers) {
        this.url = url;
        this.gsonBuilder = gsonBuilder;
        this.clazz = clazz;
        this.headers = headers;
    }

    public Request<T> create(Response.Listener<T> successCallback, Response.ErrorListener errorCallback) {
        return new GsonRequest<>(url, gsonBuilder, clazz, headers, successCallback, errorCallback);
    }

    /**
     * Two builders with the same URL but different headers share one cache key, and so one cache
     * entry.
     */
    public String getCacheKey() {
        return url;
    }
}
