/*
 * Watches activity-recognition results and location updates to guess when the user has parked,
 * then posts one notification that suggests a parking lot or asks generically. onStartCommand
 * builds two countdown timers, connects a GoogleApiClient and registers a broadcast receiver plus
 * a GeolocationService listener. Activity types from the receiver go into detectActivitySession,
 * which uses stored timestamps to open a driving session and to spot walking afterwards. A timer
 * expiry or walking then leads through calculateNearestLocation to showPushNotification. A posted
 * notification stops recognition and resets the shared state through cleanData.
 */
package com.pritalia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.FileUtils;
import com.pritalia.ui.utils.MapUtils;

/**
 * Implements the GoogleApiClient connection callbacks and GeolocationListener, so the same
 * instance is both the API client's listener and a location listener.
 */
public class SmartParkService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GeolocationListener {

    private static final Logger logger = Logger.getLogger(SmartParkService.class);

    /**
     * Seconds; multiplied by 1000 gives a 50,000 ms countdown that posts a generic notification if
     * no driving session cancels it first.
     */
    private static final long GENERAL_TIMER = 50;
    /**
     * Seconds; the driving timer is restarted on every confirmed driving update, so it fires only
     * after 40 s with no further driving update.
     */
    private static final long DRIVING_TIMER = 40;

    private GoogleApiClient client;
    /**
     * Set in onConnected and passed to removeActivityUpdates; removal is skipped unless the client
     * is connected.
     */
    private PendingIntent pIntent;

    private CountDownTimer generalTimer;
    private CountDownTimer drivingSesstionTimer;

    private BroadcastReceiver receiver;

    /**
     * Milliseconds since epoch; 0 means "not seen yet", and cleanData puts both back to 0.
     */
    private long lastDrivingTimestamp;
    private long lastWalkingTimestamp;

    private boolean inDrivingSession;

    /**
     * Snapshot of lastLocation taken at each confirmed driving update; it stays null if no
     * location had arrived, which later yields a generic notification.
     */
    private Location lastDrivingLocation;
    /**
     * Written both by onLocationChanged and by the receiver's location broadcasts; only the latest
     * value is kept.
     */
    private Location lastLocation;

    /**
     * Lazily read from preferences in calculateNearestLocation and cached for later calls.
     */
    private String parkingLots;

    private SharedPreferences smartparkPreferences;

    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * Order matters: preferences and both timers must exist before
     * registerToActivityRecognitionService. That call may start generalTimer, or call
     * showPushNotification, which reads smartparkPreferences and cancels the timers in cleanData.
     * Timers are rebuilt on every start command; START_STICKY asks the system to recreate the
     * service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.d("SmartPark - SmartParkService onStartCommand");

        smartparkPreferences = getSharedPreferences("smartpark", MODE_MULTI_PROCESS);
        FileUtils.saveSmartParkLog(this, "---- SmartParkService onStart ----");
        generalTimer = new CountDownTimer(GENERAL_TIMER * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                logger.d("SmartPark - General tick reste " + millisUntilFinished / 1000  + " seconds");
            }

            @Override
            public void onFinish() {
                logger.d("SmartPark - Timer general ended");
                FileUtils.saveSmartParkLog(SmartParkService.this, "Timer general ended");
                // No location is passed, so the notification takes the generic branch.
                showPushNotification();
            }
        };
        drivingSesstionTimer = new CountDownTimer(DRIVING_TIMER * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                logger.d("SmartPark - Driving session tick reste " + millisUntilFinished / 1000 + " secondes");
            }

            @Override
            public void onFinish() {
                logger.d("SmartPark - Timer driving session ended");
                FileUtils.saveSmartParkLog(SmartParkService.this, "Timer driving session ended");
                // Null when no driving location was captured, which also gives the generic
                // notification.
                String[] notificationInfo = calculateNearestLocation(lastDrivingLocation);
                showPushNotification(notificationInfo);
            }
        };
        registerToActivityRecognitionService();
        receiver = new SmartParkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pritalia.service.ACTIVITY_RECOGNITION_DATA");
        filter.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA");
        registerReceiver(receiver, filter);
        // Location updates reach the service both through this listener and through the
        // GEOLOCATION_SERVICE_DATA broadcast.
        GeolocationService.getInstance().registerListener(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.d("SmartPark - SmartParkService onDestroy");
        super.onDestroy();
        stopActivityRecognition();
        cleanData();
    }

    /**
     * stopSelf leads to onDestroy, which calls stopActivityRecognition again; the second receiver
     * unregistration throws and is caught there.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        logger.d("SmartPark - SmartParkService task removed by user ");
        stopActivityRecognition();
        stopSelf();
    }

    // -----------------------------------------------------------
    //    DEALS WITH REQUEST TO ACTIVITY RECOGNITION SERVICE
    // -----------------------------------------------------------

    private void registerToActivityRecognitionService() {
        // Activity recognition needs Google Play Services; without it no timer is started.
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resp == ConnectionResult.SUCCESS) {
            logger.i("SmartPark: Google Play Services available");
            // The client is built once and reused, so repeated start commands only reconnect it.
            if (client == null) {
                client = new GoogleApiClient.Builder(this)
                        .addApi(ActivityRecognition.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
            }
            if (!client.isConnected()) {
                client.connect();
                logger.i("SmartPark: Connect to activity recognition service");
            }
            else
                logger.i("SmartPark: Activity recognition service already connected");
            generalTimer.start();
        }
        else {
            logger.e("SmartPark: This device doesn't have Google Play Services installed");
            // Without Play Services the generic notification is posted at once.
            showPushNotification();
        }
    }

    private void unregisterToActivityRecognitionService() {
        // pIntent only exists once onConnected ran, which this connection check implies.
        if(client != null && client.isConnected()) {
            logger.i("SmartPark: Disconnect Google API Activity recognition service...");
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, pIntent);
            client.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Activity results are delivered to ActivityRecognitionService, which rebroadcasts them to
        // SmartParkReceiver. Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent
        // on each reconnect. FLAG_MUTABLE lets Play Services fill in the result extras. Interval 0
        // asks for updates as fast as they are available.
        Intent intent = new Intent(this, ActivityRecognitionService.class);
        pIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // A partir d'ici on commence à recevoir des données d'activité
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, 0, pIntent);
        logger.i("SmartPark: Activity recognition service: connection success");
    }

    @Override
    public void onConnectionSuspended(int i) {
        logger.i("SmartPark: Activity recognition service: connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logger.e("SmartPark: Activity recognition service: connection failed");
    }

    // -------------------------------------------
    //                 DECISION TREE
    // -------------------------------------------

    private void detectActivitySession(int activityType) {
        // Elapsed times are computed up front; while a timestamp is still 0 the value is huge, but
        // the 0 check in each case is tested first.
        long newTime = System.currentTimeMillis();
        int elapsedDrivingTime = (int) ((newTime - lastDrivingTimestamp) / 1000);
        int elapsedWalkingTime = (int) ((newTime - lastWalkingTimestamp) / 1000);
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE :
                //----- CASE DRIVING (MODE NORMAL) -----
                if(lastDrivingTimestamp == 0) {
                    lastDrivingTimestamp = System.currentTimeMillis();
                    logger.d("SmartPark: On rentre dans le centre en voiture");
                } else if(elapsedDrivingTime >= 5 || inDrivingSession) {
                    inDrivingSession = true; // On met Ã  jour le flag uniquement si la session dure plus de 5s
                    lastDrivingTimestamp = System.currentTimeMillis();
                    lastDrivingLocation = lastLocation;
                    logger.d("SmartPark: On est dans une session de conduite");
                    // Confirmed driving cancels the generic 50 s timer, so only the driving path
                    // can notify afterwards.
                    generalTimer.cancel();
                    // Cancel then start restarts the 40 s countdown from zero on each driving
                    // update.
                    drivingSesstionTimer.cancel();
                    drivingSesstionTimer.start();
                }
                break;
            case DetectedActivity.ON_FOOT :
                //----- CASE WALKING (MODE NORMAL) -----
                if(lastWalkingTimestamp == 0) {
                    lastWalkingTimestamp = System.currentTimeMillis();
                    logger.d("SmartPark: On marche dans le parking");
                } else {
                    // On attend une durée X avant de considérer qu'on est bien a pieds pour lancer le calcul
                    if (elapsedWalkingTime >= 5) {
                        logger.d("SmartPark: On marche depuis plus de 5s dans le parking");
                        // Stops the driving timer so walking and timer expiry do not both notify.
                        drivingSesstionTimer.cancel();
                        // Si une session de conduite a eu lieu, on propose la position du parking
                        if(inDrivingSession) {
                            String[] notificationInfo = calculateNearestLocation(lastDrivingLocation);
                            showPushNotification(notificationInfo);
                        } else
                            showPushNotification();
                    }
                }
                break;
            case DetectedActivity.STILL :
                //----- CASE DRIVING (MODE E2E) -----
                if(getSharedPreferences("preferences", MODE_MULTI_PROCESS).getBoolean("smartParkEmulation", false)) {
                    if (lastDrivingTimestamp == 0) {
                        lastDrivingTimestamp = System.currentTimeMillis();
                        logger.d("SmartPark: On rentre dans le centre en voiture");
                    } else if (elapsedDrivingTime >= 5) {
                        inDrivingSession = true; // On met Ã  jour le flag uniquement si la session dure plus de 5s
                        lastDrivingTimestamp = System.currentTimeMillis();
                        lastDrivingLocation = lastLocation;
                        logger.d("SmartPark: On est dans une session de conduite");
                        generalTimer.cancel();
                        drivingSesstionTimer.cancel();
                        drivingSesstionTimer.start();
                    }
                }
                break;
        }
    }

    /**
     * Returns null for a null location; otherwise returns MapUtils' array, read by
     * showPushNotification as index 0 position, 1 lot name, 2 floor.
     */
    private String[] calculateNearestLocation(Location location) {
        String[] nearest = null;
        if(location != null) {
            // Calcul du parking le plus proche de la position du remplacement
            if(parkingLots == null)
                parkingLots = smartparkPreferences.getString("parkingLots", null);
            nearest = MapUtils.calculateNearestLocation(this, parkingLots, location);
        }
        return nearest;
    }

    // ----------------------------------------------------
    //                      PUSH NOTIFICATION
    // ----------------------------------------------------

    private void showPushNotification() { showPushNotification(null); }

    /**
     * Suppresses the notification when one was already posted today, judged from the stored
     * lastNotificationTime. Suppression also requires that neither Const.BuildType.DEV nor RECETTE
     * has the string form "release". A suppressed call skips posting, stopping recognition and
     * cleanData alike.
     */
    private void showPushNotification(String[] placeInfo) {
        if(smartparkPreferences.contains("lastNotificationTime")
                && DateUtils.isToday(smartparkPreferences.getLong("lastNotificationTime", 0))
                && !"release".equals(Const.BuildType.DEV.toString())
                && !"release".equals(Const.BuildType.RECETTE.toString())) { // limit notifications number to 1/day
            logger.d("SmartPark: another push already today -> no push until tomorrow!");
            FileUtils.saveSmartParkLog(this, "---- PUSH NOT SHOWN ----");
        } else {
            FileUtils.saveSmartParkLog(this, "---- PUSH NOTIFICATION ----");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentTitle(getString(R.string.notif_title));
            Intent notifyIntent = new Intent(this, ContainerActivity.class);
            // The position text needs indexes 0 and 1 non-null; index 2 is also read, so such an
            // array must hold at least three elements.
            if (placeInfo != null && placeInfo[0] != null && placeInfo[1] != null) {
                logger.d("SmartPark: show notification with position");
                builder.setContentText(getString(R.string.notif_content))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notif_content) + "\n" + getString(R.string.parking_place_floor) + " " + placeInfo[2] + " : " + placeInfo[1]).setBigContentTitle(getString(R.string.notif_title)));
                // The suggestion is persisted in the "smartpark" preferences; the generic branch
                // stores "unknown" as the position instead.
                smartparkPreferences.edit().putString("smartparkSuggestedPosition", placeInfo[0]).putString("parkingName", placeInfo[1]).putString("parkingFloor", placeInfo[2]).apply();
            }
            else {
                logger.d("SmartPark: show generic notification");
                builder.setContentText(getString(R.string.notif_content_no_position))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notif_content_no_position)).setBigContentTitle(getString(R.string.notif_title)));
                smartparkPreferences.edit().putString("smartparkSuggestedPosition", "unknown").apply();
            }
            notifyIntent.putExtra("openFromNotification", true);
            // NEW_TASK is needed to start an activity from a service; CLEAR_TASK replaces any
            // existing task of the app.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT replaces any earlier content intent's
            // extras.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(notifyPendingIntent);
            Notification notification = builder.build();
            notification.defaults = Notification.DEFAULT_ALL;
            // Add as notification
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id replaces a previous SmartPark notification rather than
            // stacking another.
            manager.notify(R.id.smartpark_notification, notification);
            // Saved time drives the once-per-day check at the top of this method.
            smartparkPreferences.edit().putLong("lastNotificationTime", System.currentTimeMillis()).apply();
            // After posting, recognition stops and state resets, but the service itself is not
            // stopped here.
            stopActivityRecognition();
            NaoServiceProvider.getInstance().setPowerRequirement(1);
            cleanData();
        }
    }

    // ---------------------------------------------------------
    //                      STOP AND CLEANING
    // ---------------------------------------------------------

    private void stopActivityRecognition() {
        unregisterToActivityRecognitionService();
        // unregisterReceiver throws when the receiver is not registered, as on a second stop after
        // a notification, or on onDestroy after onTaskRemoved; the exception is logged, not
        // propagated.
        try {
            unregisterReceiver(receiver);
        } catch (RuntimeException e) {
            logger.e("Cannot unregister SmartPark broadcast receiver: " + e.getMessage());
        }
        GeolocationService.getInstance().unregisterListener(this);
        FileUtils.saveSmartParkLog(this, "---- Stop Activity recognition ----");
    }

    /**
     * Cancels both timers so neither fires after a notification or destroy.
     */
    private void cleanData() {
        generalTimer.cancel();
        drivingSesstionTimer.cancel();
        inDrivingSession = false;
        // Zeroed timestamps make the next IN_VEHICLE or ON_FOOT count as a first sighting.
        lastWalkingTimestamp = lastDrivingTimestamp = 0;
        lastDrivingLocation = null;
        // Removes "smartparkSavedPosition", a different key from the "smartparkSuggestedPosition"
        // written in showPushNotification.
        smartparkPreferences.edit().remove("smartparkSavedPosition").apply();
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.d("SmartPark: new location received " + location.toString());
        lastLocation = location;
    }

    @Override public void onAlertChanged(String alert) { /* don't care about dashboard alert */ }

    @Override public void onStatusChanged(int status) { /* don't care about geolocation status */ }

    // -------------------------------------------
    //           BROADCAST RECEIVER
    // -------------------------------------------

    private class SmartParkReceiver extends BroadcastReceiver {

        /**
         * Activity extras take precedence over location when both are present. A missing activity
         * value defaults to -1, which matches no case in detectActivitySession and is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("mostProbableActivity")) {
                logger.d("SmartPark broadcast receiver: new activity from ActivityRecognitionService");
                int activityType = intent.getIntExtra("mostProbableActivity", -1);
                detectActivitySession(activityType);
                // The activity is logged after the decision, so a notification's stop log is
                // written before this line.
                FileUtils.saveSmartParkLog(SmartParkService.this, ActivityRecognitionService.toString(activityType).toUpperCase());
            } else if (intent.hasExtra("location")) {
                logger.d("SmartPark broadcast receiver: new location from GeolocationService");
                // Overwrites lastLocation exactly as onLocationChanged does, so either source
                // feeds the next driving snapshot.
                lastLocation = intent.getParcelableExtra("location");
                FileUtils.saveSmartParkLog(SmartParkService.this, lastLocation);
            }
        }
    }
}
