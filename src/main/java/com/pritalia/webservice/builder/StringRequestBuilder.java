/*
 * Stores a url and builds a new GET StringRequest from it on each call, with the url also serving
 * as cache key.
 */
package com.pritalia.webservice.builder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pritalia.webservice.common.StringRequest;

/**
 * Builds a GET whose answer is handed over as text.
 */
public class StringRequestBuilder implements RequestBuilderBase<String> {
    private String url;

    public StringRequestBuilder(String url) {
        this.url = url;
    }

    public Request<String> create(Response.Listener<String> successCallback, Response.ErrorListener errorCallback) {
        // Null headers fall back to Volley's defaults, and a GET sends no params.
        return new StringRequest(Request.Method.GET, url, null, null, successCallback, errorCallback);
    }

    public String getCacheKey() {
        return url;
    }
}
