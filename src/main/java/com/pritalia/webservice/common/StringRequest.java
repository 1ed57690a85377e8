/*
 * Sends a request with the method the caller picks and delivers the decoded body as text. Headers
 * and params may each be null. The answer gets its cache entry from GsonRequest.cacheEntry.
 */
package com.pritalia.webservice.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request whose answer is the body as text, with extra headers and form parameters (sent as the
 * body of a POST or PUT).
 */
public class StringRequest extends Request<String> {

    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes these into the body only for methods that carry one, such as POST
        // and PUT; null or empty params send no body.
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // UTF-8 applies when Content-Type names no charset; an unknown charset name falls back
            // to the platform default below.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        // Decoding never fails here, so this request never ends in a ParseError.
        return Response.success(text, GsonRequest.cacheEntry(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
