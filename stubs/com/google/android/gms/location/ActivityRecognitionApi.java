// Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionApi. No
// sensor is read here: the results that a run or a test hands to deliver() are sent to every
// PendingIntent registered for updates, as the Play services app would send them.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityRecognitionApi {

    private final Map<PendingIntent, Context> updates = new LinkedHashMap<>();

    ActivityRecognitionApi() {
    }

    /**
     * The detection interval is ignored, and nothing is returned where Play services give a
     * PendingResult.
     */
    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        updates.put(callbackIntent, client.getContext());
    }

    public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        updates.remove(callbackIntent);
    }

    /** Hands a recognised result to those registered for updates, for a run or a test. */
    public synchronized void deliver(ActivityRecognitionResult result) {
        for (Map.Entry<PendingIntent, Context> update : updates.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(ActivityRecognitionResult.EXTRA, result);
            try {
                update.getKey().send(update.getValue(), 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // a cancelled intent gets no more updates
            }
        }
    }
}
