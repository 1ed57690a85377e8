// Stand-in for the Capptain SDK's com.ubikod.capptain.android.sdk.CapptainAgent (push and
// analytics, not on Maven Central). No service is bound: getDeviceId answers at once with an id
// made once and kept for the install; activities, jobs, events and errors are logged only.
package com.ubikod.capptain.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class CapptainAgent {

    public interface Callback<T> {
        void onResult(T result);
    }

    private static final String TAG = "CapptainAgent";
    private static final String PREFERENCES = "capptain.agent";
    private static final String DEVICE_ID = "deviceId";
    private static CapptainAgent instance;

    private final Context context;
    private String currentActivity;

    private CapptainAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CapptainAgent getInstance(Context context) {
        if (instance == null)
            instance = new CapptainAgent(context);
        return instance;
    }

    public void getDeviceId(Callback<String> callback) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(DEVICE_ID, deviceId).commit();
        }
        callback.onResult(deviceId);
    }

    public void startActivity(Activity activity, String activityName, Bundle extras) {
        currentActivity = activityName;
        Log.d(TAG, "activity " + activityName + " " + extras);
    }

    public void endActivity() {
        Log.d(TAG, "end of activity " + currentActivity);
        currentActivity = null;
    }

    public void startJob(String name, Bundle extras) {
        Log.d(TAG, "job " + name + " " + extras);
    }

    public void endJob(String name) {
        Log.d(TAG, "end of job " + name);
    }

    public void sendEvent(String name, Bundle extras) {
        Log.d(TAG, "event " + name + " " + extras);
    }

    public void sendError(String name, Bundle extras) {
        Log.d(TAG, "error " + name + " " + extras);
    }
}
