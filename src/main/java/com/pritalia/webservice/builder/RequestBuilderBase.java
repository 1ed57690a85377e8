/*
 * Lets a caller build a fresh Volley request for each fetch from stored settings, and name its
 * cache entry.
 */
package com.pritalia.webservice.builder;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Makes a new Volley request for each fetch, and names the cache entry that its answer goes to.
 */
public interface RequestBuilderBase<T> {

    Request<T> create(Response.Listener<T> successCallback, Response.ErrorListener errorCallback);

    String getCacheKey();
}
