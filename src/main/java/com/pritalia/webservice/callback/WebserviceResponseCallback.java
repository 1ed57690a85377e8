/*
 * Gets the parsed answer through onResponse, or the Volley error through onErrorResponse.
 */
package com.pritalia.webservice.callback;

import com.android.volley.VolleyError;

/**
 * Receives the answer of a web service call made through ServiceBase, or its error.
 */
public interface WebserviceResponseCallback<T> {

    void onResponse(T response);

    void onErrorResponse(VolleyError error);
}
