// Stand-in for the Gigya Android SDK's com.gigya.socialize.GSObject (not on Maven Central):
// a set of values that stands for a JSON object, as the SDK's requests and responses carry.
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

public class GSObject {

    private final JSONObject json;

    public GSObject() {
        this(new JSONObject());
    }

    GSObject(JSONObject json) {
        this.json = json;
    }

    public void put(String key, String value) {
        set(key, value);
    }

    public void put(String key, int value) {
        set(key, value);
    }

    public void put(String key, boolean value) {
        set(key, value);
    }

    public void put(String key, GSObject value) {
        set(key, value == null ? null : value.json);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    /** The values as a JSON object, for the stand-in's own use. */
    public JSONObject toJson() {
        return json;
    }

    /** Wraps a JSON object, for the stand-in's own use. */
    public static GSObject of(JSONObject json) {
        return new GSObject(json == null ? new JSONObject() : json);
    }

    private void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
