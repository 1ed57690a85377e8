// Stand-in for the Gigya Android SDK's com.gigya.socialize.GSResponse (not on Maven Central):
// the answer to one request, an error code (0 when it went well) and its data.
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

public class GSResponse {

    private final String method;
    private final int errorCode;
    private final String errorMessage;
    private final GSObject data;

    public GSResponse(String method, int errorCode, String errorMessage, GSObject data) {
        this.method = method;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data == null ? new GSObject() : data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public GSObject getData() {
        return data;
    }

    public String getString(String key, String defaultValue) {
        return data.toJson().optString(key, defaultValue);
    }

    /**
     * Built from the data's fields plus errorCode and errorMessage, not from text a server sent,
     * since no server is asked here.
     */
    public String getResponseText() {
        JSONObject text = new JSONObject();
        try {
            JSONObject fields = data.toJson();
            for (java.util.Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                text.put(key, fields.get(key));
            }
            text.put("errorCode", errorCode);
            if (errorMessage != null)
                text.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return method + " errorCode=" + errorCode + (errorMessage != null ? " (" + errorMessage + ")" : "") + " " + data.toJsonString();
    }
}
