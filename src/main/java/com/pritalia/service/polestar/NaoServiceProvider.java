/*
 * Keeps one process-wide connection manager for two bound positioning services: a location
 * service, bound when location emulation is on or when a site-entry alert arrives, and a micro
 * service that reports zone alerts. connect() stores the context and API keys and binds one of
 * them. The ServiceConnection callbacks then fetch the remote interface and register a listener
 * stub with the matching key. Every remote callback becomes a Message for callbackHandler, which
 * updates lastAlert, adjusts the power mode, starts or stops SmartParkService and passes the event
 * to each registered INaoServiceProvider. The service fields stay null until a connection
 * completes, so each wrapper method checks them and logs instead of calling through.
 */
package com.pritalia.service.polestar;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.polestar.INaoLocationListener;
import com.polestar.INaoLocationService;
import com.polestar.naomicroservice.helpers.PrefHelper;
import com.polestar.naomicroservice.lib.INaoMicroListener;
import com.polestar.naomicroservice.lib.INaoMicroService;
import com.polestar.naomicroservice.models.NaoAlert;
import com.polestar.naomicroservice.models.NaoZone;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.service.SmartParkService;
import com.pritalia.ui.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class to handle the connection , control , monitoring of the Nao micro services
 */
public class NaoServiceProvider {
    /**
     * Status codes received in onStatusChanged; callbackHandler compares msg.arg1 against these
     * three values and forwards the raw int to listeners whatever it is.
     */
    public static final int OUT_OF_SERVICE = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    private static final Logger logger = Logger.getLogger(NaoServiceProvider.class);
    /**
     * Eagerly created singleton. callbackHandler uses the no-argument Handler constructor, so it
     * is bound to the Looper of the thread that first loads this class, and all listener callbacks
     * run on that thread; that thread must have a Looper or construction fails.
     */
    private static NaoServiceProvider instance = new NaoServiceProvider();
    /**
     * Set in svcCampusConn.onServiceConnected and cleared on disconnect or unregister; every
     * location wrapper treats null as not connected.
     */
    private INaoLocationService naoLocationService = null;
    /**
     * Set in svcMicroConn.onServiceConnected and cleared on disconnect or unregister; every micro
     * wrapper treats null as not connected.
     */
    private INaoMicroService naoMicroService = null;
    private Location location = null;
    /**
     * Kept from init or connect until the later onServiceConnected callback, where they are passed
     * to registerClient; a change takes effect only at the next binding.
     */
    private String naoLocationServiceApiKey;
    private String naoMicroServiceApiKey;
    /**
     * Message.what codes that hand binder callbacks to callbackHandler: 0-2 come from the location
     * listener, 3-7 from the micro listener, and ON_FIRE_ALERT is posted by both.
     */
    private static final int NEW_STATUS = 0;
    private static final int NEW_LOCATION = 1;
    private static final int SHOULD_CALIBRATE_HEADING = 2;
    private static final int SERVICE_STARTED = 3;
    private static final int SERVICE_STOPPED = 4;
    private static final int SERVICE_FAILED = 5;
    private static final int ON_FIRE_ALERT = 6;
    private static final int ON_PROXIMITY_CHANGE = 7;
    /**
     * Set by init or connect; every bind, unbind, preference read and resource lookup uses it, and
     * the register and unregister methods return early while it is null.
     */
    private Context mContext = null;
    /**
     * Listeners are appended without a duplicate check and never removed by this class, so a
     * listener registered twice is notified twice per event.
     */
    private List<INaoServiceProvider> naoServiceListeners = new ArrayList<>();
    /**
     * Name of the most recent alert that matched an Alert constant exactly. It starts empty so no
     * constant matches it, and it decides the power mode chosen when the location service reports
     * AVAILABLE.
     */
    private String lastAlert = "";

    /**
     * Contain the alerts name
     */
    public enum Alert {
        /**
         * Names compared with NaoAlert names by callbackHandler; each constant's name equals its
         * identifier.
         */
        ENTER_SITE("ENTER_SITE"), EXIT_SITE("EXIT_SITE"), ENTER_PARK("ENTER_PARK");

        private String name;

        Alert (String s) {
            this.name = s;
        }

        /**
         * != toString()
         *
         * @return the name of the alert
         */
        private String getName () {
            return name;
        }

        /**
         * @param alertAsString the name of the alert we want to check in the enum list
         * @return returns if the alert alertAsString name is contained in the enum
         */
        public static boolean contains(String alertAsString) {
            // Uses String.equals, so the check is case-sensitive and a null argument yields false.
            boolean result = false;

            for (Alert c : Alert.values()) {
                if (c.getName().equals(alertAsString)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Overloads rather than overrides Object.equals, so it is picked only when the argument's
         * static type is String; a null argument returns false.
         */
        public boolean equals(String alertAsString) {
            // Unlike contains(), this matches ignoring case: "enter_site" equals ENTER_SITE.
            return this.name.equalsIgnoreCase(alertAsString);

        }
    }

    /**
     * Private, so getInstance is the only way to reach the shared state.
     */
    private NaoServiceProvider () {

    }

    /**
     * Gets the NaoServiceProvider instance object
     *
     * @return the object instance
     */
    public static NaoServiceProvider getInstance () {
        return instance;
    }

    /**
     * Allows anyone to listen to what's happens in the service.
     *
     * @param naoListener the listener to notify of the service events
     */
    public void registerServiceListener (INaoServiceProvider naoListener) {
        // May be called before connect; a listener gets events only once a service has bound and
        // calls back.
        naoServiceListeners.add(naoListener);
    }

    /**
     * Sets up the service data prior to connecting one of the micro services
     *
     * @param ctx                       the application context
     * @param naoLocationServiceApiKey  provides the {@link #naoLocationServiceApiKey}
     * @param naoMicroServiceApiKey     provides the {@link #naoMicroServiceApiKey}
     */
    public void init (Context ctx, String naoLocationServiceApiKey, String naoMicroServiceApiKey) {
        logger.d("init with locationApiKey and microApiKey");
        // Unlike connect, binds nothing; a later registerToNaoLocationService call uses these
        // values.
        mContext = ctx;
        this.naoLocationServiceApiKey = naoLocationServiceApiKey;
        this.naoMicroServiceApiKey = naoMicroServiceApiKey;
    }

    /**
     * Sets up the service data and connects one of the micro services
     *
     * @param ctx                       the application context
     * @param naoLocationServiceApiKey  provides the apiKey to connect to the locationService if location emulation is enabled for the build,
     *                                  otherwise will connect to the microService with the apiKey
     * @param naoMicroServiceApiKey     provides the apiKey to connect to the microService
     */
    public void connect (Context ctx, String naoLocationServiceApiKey, String naoMicroServiceApiKey) {
        logger.d("connect with locationApiKey and microApiKey");
        mContext = ctx;
        this.naoLocationServiceApiKey = naoLocationServiceApiKey;
        this.naoMicroServiceApiKey = naoMicroServiceApiKey;
        boolean emulate = false;

        // The locationEmulation preference is read only when one of these two build type constants
        // renders as "release"; otherwise emulate stays false and the micro service is bound.
        boolean isPritaliaAppRelease = "release".equals(Const.BuildType.DEV.toString()) || "release".equals(Const.BuildType.RECETTE.toString());

        if (isPritaliaAppRelease) {
            SharedPreferences mPrefs = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            emulate = mPrefs.getBoolean("locationEmulation", false);
        }

        // Only one service is bound here; the location service can still be bound later through
        // reconnect when an ENTER_SITE alert arrives.
        if (emulate) {
            registerToNaoLocationService();
        } else {
            registerToNaoMicroService();
        }
    }

    /**
     * Binds the {@link #svcCampusConn} connection to the Nao location service
     */
    public void registerToNaoLocationService () {
        logger.d("registerToNaoLocationService");

        if (mContext == null) {
            logger.w("registerToNaoLocationService : Context null!");
            return;
        }

        // BIND_AUTO_CREATE creates the service if needed. The remote interface is usable only
        // after svcCampusConn.onServiceConnected runs, so naoLocationService is still null right
        // after this returns.
        Intent startIntent = new Intent(mContext, MyNaoLocationService.class);

        boolean res = mContext.bindService(startIntent, svcCampusConn, Context.BIND_AUTO_CREATE);

        // On a false result naoLocationService stays null, so the location wrappers keep returning
        // their fallback values.
        if (!res) {
            logger.e("Could not bind to the service!");
        }
    }

    /**
     * Binds the {@link #svcMicroConn} connection to the Nao micro service and stores the recovery service
     */
    private void registerToNaoMicroService () {
        logger.d("registerToNaoMicroService");
        if (mContext == null) {
            logger.w("registerToNaoMicroService : Context null!");
            return;
        }

        // As with the location service, naoMicroService stays null until
        // svcMicroConn.onServiceConnected runs.
        Intent startIntent = new Intent(mContext, MyNaoMicroService.class);

        boolean res = mContext.bindService(startIntent, svcMicroConn, Context.BIND_AUTO_CREATE);

        if (!res) {
            logger.e("Could not bind to the nao micro service!");
        } else {
            // Only after a successful bind is the application context given to PrefHelper and the
            // class name of RecoveryNaoMicroService's instance stored under
            // "[logger]recovery_service".
            PrefHelper.instance().setActivity(mContext.getApplicationContext());
            PrefHelper.instance().put("[logger]recovery_service", RecoveryNaoMicroService.getInstance().getClass().getName());
        }
    }

    /**
     * Disconnects NaoLocation connection without checking which connection is active
     */
    public void disconnectNaoLocation () {
        logger.d("Disconnect Nao Location");
        // Leaves the micro binding in place, so alerts keep arriving and a later ENTER_SITE can
        // rebind the location service.
        unregisterToNaoLocationService();
    }

    /**
     * Disconnects both NaoLocation and NaoMicro connections without checking which connection is active
     */
    public void disconnectBothServices () {
        logger.d("Disconnect Nao Location and Nao Micro");
        // Each unregister checks its own field, so calling this when only one service is connected
        // just skips the other.
        unregisterToNaoLocationService();
        unregisterToNaoMicroService();
    }

    private void reconnect () {
        logger.d("Connect Nao Location");
        // Binds again with whatever context and location key the last init or connect stored.
        registerToNaoLocationService();
    }

    /**
     * Unregisters the client , resets the {@link #naoLocationService} and unbind the {@link #svcCampusConn} connection
     */
    private void unregisterToNaoLocationService () {
        logger.d("unregisterToNaoLocationService");

        if (mContext == null) {
            logger.w("unregisterToNaoLocationService : Context null!");
            return;
        }

        // Does nothing while naoLocationService is null. That includes the case where bindService
        // succeeded but onServiceConnected has not yet run, so such a pending binding is not
        // released here.
        if (svcCampusConn != null && naoLocationService != null) {
            try {
                // The listener is unregistered before unbinding. A RemoteException is only logged,
                // so the field is still cleared and the unbind still attempted.
                naoLocationService.unregisterClient(binderCampusListener);
            } catch (RemoteException err) {
                logger.e("Error unregistering from service: " + err.toString());
            }
            // Cleared here because unbindService does not trigger onServiceDisconnected, so a
            // voluntary disconnect has to reset the field itself.
            naoLocationService = null;

            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; that is caught and logged here.
                mContext.unbindService(svcCampusConn);
            } catch (Exception ex) {
                logger.e("Unregister to Nao Location service: cannot unbind service");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the client , resets the {@link #naoMicroService} and unbind the {@link #svcMicroConn} connection
     */
    private void unregisterToNaoMicroService () {
        logger.d("unregisterToNaoMicroService");

        if (mContext == null) {
            logger.w("unregisterToNaoMicroService : Context null!");
            return;
        }

        if (svcMicroConn != null && naoMicroService != null) {
            try {
                // Same sequence as the location unregister, but the unbindService call below is
                // not wrapped, so an exception from it reaches the caller, such as
                // disconnectBothServices.
                naoMicroService.unregisterClient(binderMicroListener);
            } catch (RemoteException err) {
                logger.e("Error unregistering from service: " + err.toString());
            }
            naoMicroService = null;
            mContext.unbindService(svcMicroConn);
        }
    }

    /**
     * Set the power requirement based on given value
     *
     * @param mode the power requirement passed to the location service
     */
    public void setPowerRequirement (int mode) {
        // mode is passed through unchanged; callbackHandler passes 3 after ENTER_PARK, or after
        // ENTER_SITE with smartPark emulation on, and 1 otherwise.
        logger.d("setPowerRequirement : " + mode);
        try {

            if (naoLocationService != null) {
                naoLocationService.setPowerRequirement(mode);
            } else {
                logger.e("Error set power requirement (" + mode + ") : naoLocationService null");
            }
        } catch (Exception e) {
            // Catches every Exception, so remote and runtime failures are only logged.
            logger.e("Error set power requirement (" + mode + ")", e);
        }

    }

    /**
     * @return the database version as string
     */
    public String getDatabaseVersions () {
        try {
            // Throwing RemoteException for a null service sends the not-connected case into the
            // same catch as remote failures; any Exception yields "unknown".
            if (naoLocationService == null) {
                throw new RemoteException();
            }
            return naoLocationService.getDatabaseVersions();
        } catch (Exception err) {
            logger.w("Cannot getDatabaseVersions:" + err.toString());
        }
        return "unknown";
    }

    /**
     * @return the software version as string
     */
    public String getSoftwareVersion () {
        // Returns null, not "unknown", when not connected or on any exception; the registration
        // log in svcCampusConn prints that value.
        try {
            if (naoLocationService == null) {
                throw new RemoteException();
            }
            return naoLocationService.getSoftwareVersion();
        } catch (RemoteException err) {
            logger.e("Cannot connect to service while getSoftwareVersion:" + err.toString());
        } catch (Exception e) {
            logger.e("Error while getSoftwareVersion:", e);
        }
        return null;
    }

    /**
     * Checks if the device is compatible to use NAO Campus with the provided code
     *
     * @return false if it is not compatible
     */
    public boolean isDeviceCompatible () {
        // Only RemoteException is caught, so other runtime exceptions from the remote call
        // propagate. Not being connected returns false, the same answer as an incompatible device.
        try {
            if (naoLocationService == null) {
                throw new RemoteException();
            }

            return naoLocationService.isDeviceCompatible();
        } catch (RemoteException err) {
            logger.e("Cannot connect to service while isDeviceCompatible:" + err.toString());
        }

        return false;
    }

    public Location getLocation () {
        return location;
    }

    // METHODS OF THE NAO MICRO SERVICE

    /**
     * Gets the alerts known by the micro service
     *
     * @return the list of the available alerts
     */
    List<NaoAlert> getAlerts () {
        // The micro wrappers share one pattern: a null service becomes a RemoteException, which is
        // logged, and the method returns null or does nothing, so callers must handle null lists.
        try {
            if (naoMicroService == null) {
                throw new RemoteException();
            }

            return naoMicroService.getAlerts();
        } catch (RemoteException err) {
            logger.e("Cannot connect to nao micro service while getAlerts:" + err.toString());
        }

        return null;
    }
    /**
     * Tell to watch for a single list of alerts
     *
     * @param alerts the alert to watch in order to then trigger it
     */
    void watchForAlerts (List<NaoAlert> alerts) {
        // Failures are only logged, so callers cannot tell whether the list reached the service.
        try {
            if (naoMicroService == null) {
                throw new RemoteException();
            }

            naoMicroService.watchForAlerts(alerts);
        } catch (RemoteException err) {
            logger.e("Cannot connect to nao micro service while watchForAlerts:" + err.toString());
        }
    }

    /**
     * Tell to watch for all the available alerts
     */
    void watchforAllAlerts () {
        // Called from callbackHandler on SERVICE_STARTED, so watching for all alerts is requested
        // as soon as the micro service reports it has started.
        logger.d("watchforAllAlerts of nao micro");
        try {
            if (naoMicroService == null) {
                throw new RemoteException();
            }

            naoMicroService.watchforAllAlerts();
        } catch (RemoteException err) {
            logger.e("Cannot connect to nao micro service while watchforAllAlerts:" + err.toString());
        }
    }

    /**
     * A null result means not connected or a failed remote call.
     */
    List<NaoAlert> getWatchingAlerts () {
        try {
            if (naoMicroService == null) {
                throw new RemoteException();
            }

            return naoMicroService.getWatchingAlerts();
        } catch (RemoteException err) {
            logger.e("Cannot connect to nao micro service while getWatchingAlerts:" + err.toString());
        }

        return null;
    }

    /**
     * Like watchForAlerts, a missing connection is only logged and the request is dropped.
     */
    void stopWatchingForAlerts (List<NaoAlert> alerts) {
        try {
            if (naoMicroService == null) {
                throw new RemoteException();
            }
            naoMicroService.stopWatchingForAlerts(alerts);
        } catch (RemoteException err) {
            logger.e("Cannot connect to nao micro service while stopWatchingForAlerts:" + err.toString());
        }
    }

    /**
     * Only logs when the micro service is not connected.
     */
    void stopWatchingForAllAlerts () {
        try {
            if (naoMicroService == null) {
                throw new RemoteException();
            }
            naoMicroService.stopWatchingForAllAlerts();
        } catch (RemoteException err) {
            logger.e("Cannot connect to nao micro service while stopWatchingForAllAlerts:" + err.toString());
        }
    }

    /**
     * @param field the naoZone field to order by
     * @return NaoZone list ordered by field
     */
    List<NaoZone> getNaoZonesOrderedBy (String field) {
        try {
            if (naoMicroService == null) {
                throw new RemoteException();
            }

            // field is passed unchanged to the micro service; null means not connected or a failed
            // call.
            return naoMicroService.getNaoZonesOrderedBy(field);
        } catch (RemoteException err) {
            logger.e("Cannot connect to nao micro service while getNaoZonesOrderedBy:" + err.toString());
        }

        return null;
    }

    /**
     * Checks whether the given service is currently running
     *
     * @param serviceClass the service class we want to check if active or not
     * @param ctx          the application context
     * @return if running
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context ctx) {
        // Scans getRunningServices with no limit and compares fully qualified class names, so only
        // an exact class match counts, not a subclass.
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * startService is used rather than binding, so SmartParkService is not tied to this object's
     * lifetime; a null context does nothing.
     */
    public void registerToSmartParkSerivce(Context ctx) {
        if (ctx != null) {
            logger.i("SmartPark: register to SmartParkService");
            Intent serviceIntent = new Intent(ctx, SmartParkService.class);
            ctx.startService(serviceIntent);
        }
    }

    /**
     * stopService stops the service however many start calls came before it; a null context does
     * nothing.
     */
    public void unregisterFromSmartParkService(Context ctx) {
        if (ctx != null) {
            logger.i("SmartPark: stop SmartParkService");
            Intent serviceIntent = new Intent(ctx, SmartParkService.class);
            ctx.stopService(serviceIntent);
        }
    }

    /*
    Binder of CampusListener
    when receive new data from service , we send it to the handler to process it
     */
    private final INaoLocationListener.Stub binderCampusListener = new INaoLocationListener.Stub() {
        @Override
        public void onStatusChanged (int status) throws RemoteException {
            // Binder calls arrive on binder threads. Each one is only packed into a Message here,
            // so state changes and listener calls run on callbackHandler's thread; the status
            // travels in arg1.
            callbackHandler.sendMessage(Message.obtain(callbackHandler, NEW_STATUS, status, 0));
        }

        @Override
        public void onLocationChanged (Location location) throws RemoteException {
            // The Location travels in obj and reaches listeners through NEW_LOCATION.
            callbackHandler.sendMessage(Message.obtain(callbackHandler, NEW_LOCATION, location));
        }

        // A location-service alert has only a name, so a NaoAlert with id 0 and null fields is
        // built. callbackHandler reads only getName(), but a listener handed this alert through
        // onFireNaoAlert sees the null fields.
        public void onAlertChanged (String name) throws RemoteException {
            // the handler expects a NaoAlert for ON_FIRE_ALERT
            callbackHandler.sendMessage(Message.obtain(callbackHandler, ON_FIRE_ALERT, new NaoAlert(0, name, null, null, null, null)));
        }

        @Override
        public void onGpsOff () throws RemoteException {
            // GPS and Loc OS off events are only logged and not forwarded to listeners.
            logger.w("onGpsOff : gps sensor is off !!!");
        }

        @Override
        public void onLocOsOff () throws RemoteException {
            logger.w("onLocOsOff : Loc OS sensor is off !!!");
        }

        @Override
        public void onDisplayHeadingCalibration () throws RemoteException {
            // The arg values are unused; only the what code matters.
            callbackHandler.sendMessage(Message.obtain(callbackHandler, SHOULD_CALIBRATE_HEADING, 0, 0));
        }

        // These stub methods have empty bodies, so those calls are dropped.
        @Override
        public void a () throws RemoteException {
        }

        @Override
        public void onLocationServiceFailed (String error) throws RemoteException {
            // Failures of the location service are only logged; unlike the micro listener's
            // onServiceFailed, they do not reach listeners.
            logger.w("onLocationServiceFailed : " + error);
        }

        @Override
        public void a (int i) throws RemoteException {
        }

        @Override
        public void a (int i, int key, int appid, int orgid) throws RemoteException {
        }

        @Override
        public void a (byte[] bytes) throws RemoteException {
        }

        @Override
        public void b () throws RemoteException {
        }

        @Override
        public void b (int i) throws RemoteException {
        }

        @Override
        public void b (byte[] bytes) throws RemoteException {
        }

        @Override
        public void onLocationServiceStarted () throws RemoteException {
            // Only logged; no message is posted.
            logger.w("onLocationServiceStarted");
        }
    };

    /*
    Binder of MicroListener
    when receive new data from service , we send it to the handler to process it
     */
    private final INaoMicroListener.Stub binderMicroListener = new INaoMicroListener.Stub() {
        @Override
        public void onServiceStarted () throws RemoteException {
            // In callbackHandler, SERVICE_STARTED first requests watching all alerts, then tells
            // listeners.
            callbackHandler.sendMessage(Message.obtain(callbackHandler, SERVICE_STARTED, 0, 0));
        }

        @Override
        public void onServiceFailed (String error) throws RemoteException {
            // The error string travels in obj and is passed unchanged to each listener's
            // onServiceFailed.
            callbackHandler.sendMessage(Message.obtain(callbackHandler, SERVICE_FAILED, error));
        }

        @Override
        public void onServiceStopped () throws RemoteException {
            callbackHandler.sendMessage(Message.obtain(callbackHandler, SERVICE_STOPPED, 0, 0));
        }

        @Override
        public void onFireNaoAlert (NaoAlert alert) throws RemoteException {
            // Uses the same ON_FIRE_ALERT branch as the location service's onAlertChanged.
            callbackHandler.sendMessage(Message.obtain(callbackHandler, ON_FIRE_ALERT, alert));
        }

        @Override
        public void onProximityChangeWithZone (NaoZone zone) throws RemoteException {
            callbackHandler.sendMessage(Message.obtain(callbackHandler, ON_PROXIMITY_CHANGE, zone));
        }

        @Override
        public void onRangeBeacon (String label, int rssi) throws RemoteException {
            // Ranging results are only logged, not forwarded.
            logger.d("beacon with label: " + label + " rssi: " + rssi);
        }
    };

    private ServiceConnection svcCampusConn = new ServiceConnection() {
        public void onServiceConnected (ComponentName className, IBinder binder) {
            // asInterface gives null only for a null binder. The field is set before
            // registerClient so that getSoftwareVersion in the log line below can use it.
            naoLocationService = INaoLocationService.Stub.asInterface(binder);

            try {
                if (naoLocationService == null) {
                    throw new RemoteException();
                }
                // Registers binderCampusListener with the key stored by init or connect; after
                // this the remote service can start calling back.
                naoLocationService.registerClient(binderCampusListener, naoLocationServiceApiKey);
                logger.d("naoLocation registerClient (software version : " + getSoftwareVersion() + ")");
            } catch (RemoteException err) {
                logger.e("Error registering to service (or setting it up): " + err.toString());
            }
        }

        // Called when the service process dies. unregisterClient on the dead binder can fail with
        // a RemoteException, which is only logged, and the field is cleared either way. The
        // binding itself stays, so onServiceConnected runs again if the service restarts and
        // registers the listener anew.
        public void onServiceDisconnected (ComponentName className) {
            try {
                if (naoLocationService != null) {
                    naoLocationService.unregisterClient(binderCampusListener);
                    logger.d("naoLocation onServiceDisconnected");
                }
            } catch (RemoteException err) {
                logger.e("Error disconnecting from service: " + err.toString());
            }
            naoLocationService = null;
        }
    };

    private ServiceConnection svcMicroConn = new ServiceConnection() {
        public void onServiceConnected (ComponentName className, IBinder binder) {
            naoMicroService = INaoMicroService.Stub.asInterface(binder);

            try {
                if (naoMicroService == null) {
                    throw new RemoteException();
                }

                // Registers binderMicroListener with the stored micro key; micro events start
                // after this returns.
                naoMicroService.registerClient(binderMicroListener, naoMicroServiceApiKey);
                logger.d("naoMicro onServiceConnected");
            } catch (RemoteException err) {
                logger.e("Error registering to nao micro service (or setting it up): " + err.toString());
            }
        }

        public void onServiceDisconnected (ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            try {
                // As for the location connection, the remote unregister is attempted and any
                // RemoteException logged. Clearing the field afterwards makes the micro wrappers
                // report not connected until onServiceConnected runs again.
                if (naoMicroService != null) {
                    naoMicroService.unregisterClient(binderMicroListener);
                    logger.d("naoMicro onServiceConnected");
                }
            } catch (RemoteException err) {
                logger.e("Error disconnecting from nao micro service: " + err.toString());
            }
            naoMicroService = null;
        }
    };

    /**
     * Handles every service event on its Looper thread, so lastAlert, power mode changes and
     * listener iteration happen on one thread rather than on binder threads.
     */
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {

            switch (msg.what) {
                // CampusListener
                case NEW_STATUS:
                    logger.d("naoLocation onStatusChanged " + msg.arg1);
                    // Only AVAILABLE changes the power requirement; every status value, known or
                    // not, is forwarded to listeners afterwards.
                    switch (msg.arg1) {
                        case TEMPORARILY_UNAVAILABLE:
                            logger.w("TEMPORARILY_UNAVAILABLE !");
                            break;
                        case AVAILABLE:
                            // Mode 3 is chosen when lastAlert is ENTER_PARK, or ENTER_SITE with
                            // the smartParkEmulation preference on. Example: lastAlert
                            // "ENTER_SITE" with emulation off gives mode 1, as does the initial
                            // empty lastAlert. mContext must already be set.
                            if (Alert.ENTER_PARK.equals(lastAlert) ||
                                    (Alert.ENTER_SITE.equals(lastAlert)
                                            && mContext.getSharedPreferences("preferences", Context.MODE_MULTI_PROCESS).getBoolean("smartParkEmulation", false))) {
                                setPowerRequirement(3);
                            } else {
                                setPowerRequirement(1);
                            }
                            break;
                        default:
                            logger.w("unexpected Service status!");
                            // falls through
                        case OUT_OF_SERVICE:
                            logger.w("OUT_OF_SERVICE !");
                            break;
                    }
                    if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            listener.onStatusChanged(msg.arg1);
                        }
                    }
                    break;
                case NEW_LOCATION:
                    if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            listener.onLocationChanged((Location) msg.obj);
                        }
                    }
                    break;
                case SHOULD_CALIBRATE_HEADING:
                    if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            listener.onDisplayHeadingCalibration();
                        }
                    }

                    break;
                // MicroListener
                case SERVICE_STARTED:
                    // Watching all alerts is requested before listeners hear of the start, so the
                    // request has already been sent when onServiceStarted runs.
                    watchforAllAlerts();

                    if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            listener.onServiceStarted();
                        }
                    }

                    break;
                case SERVICE_STOPPED:
                    if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            listener.onServiceStopped();
                        }
                    }

                    break;
                case SERVICE_FAILED:
                    if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            listener.onServiceFailed((String) msg.obj);
                        }
                    }
                    break;
                case ON_FIRE_ALERT:
                    // obj is a NaoAlert from either listener stub or from the ENTER_PARK message
                    // posted below.
                    NaoAlert fireAlert = ((NaoAlert) msg.obj);
                    // Only exact, case-sensitive matches of an Alert name are remembered; any
                    // other name leaves lastAlert, and with it the power mode chosen on AVAILABLE,
                    // unchanged.
                    if (Alert.contains(fireAlert.getName())) lastAlert = fireAlert.getName();

                    //handle the app logic with the alert here
                    if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            // Every alert, known or not, is reported by name through
                            // onAlertChanged before the branches below.
                            listener.onAlertChanged(fireAlert.getName());
                        }
                    }

                    logger.d("ON_FIRE_ALERT : " + fireAlert.getName());
                    // The branches use the case-insensitive Alert.equals, and only names matching
                    // none of them reach onFireNaoAlert, so listeners see known alerts only
                    // through onAlertChanged. Example: "enter_site" takes the ENTER_SITE branch,
                    // although it did not update lastAlert.
                    if (Alert.ENTER_SITE.equals(fireAlert.getName())) {
                        // Binds the location service with the stored key, after which status
                        // events start flowing through NEW_STATUS.
                        reconnect();
                        if (mContext.getResources().getBoolean(R.bool.has_smartpark)) {
                            // Emulates entering the park when smartPark emulation is enabled
                            boolean isSmartPark = mContext.getSharedPreferences("preferences", Context.MODE_MULTI_PROCESS).getBoolean("smartParkEmulation", false);
                            if (isSmartPark) {
                                // The ENTER_PARK alert is queued, not handled inline, so it runs
                                // after this message finishes. It then sets lastAlert to
                                // ENTER_PARK, starts SmartParkService and records parkedTime, and
                                // a later AVAILABLE status selects mode 3.
                                callbackHandler.sendMessage(Message.obtain(callbackHandler, ON_FIRE_ALERT, new NaoAlert(0, Alert.ENTER_PARK.getName(), null, null, null, null)));

                            }
                        }
                    } else if (Alert.EXIT_SITE.equals(fireAlert.getName())) {
                        FileUtils.saveSmartParkLog(mContext, "Nao alert " + fireAlert.getName());
                        // Only the location binding is dropped; the micro binding stays so a later
                        // ENTER_SITE alert can rebind it.
                        disconnectNaoLocation();
                        if (mContext.getResources().getBoolean(R.bool.has_smartpark)) {
                            //unregister from smartPark
                            unregisterFromSmartParkService(mContext);
                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Removes the notification with id R.id.smartpark_notification after
                            // the service is stopped.
                            notificationManager.cancel(R.id.smartpark_notification);
                        }
                    } else if (Alert.ENTER_PARK.equals(fireAlert.getName())) {
                        if (mContext.getResources().getBoolean(R.bool.has_smartpark)) {
                            FileUtils.saveSmartParkLog(mContext, "Nao alert " + fireAlert.getName(), true);
                            //subscribe to smartPark
                            registerToSmartParkSerivce(mContext);
                            SharedPreferences sp = mContext.getSharedPreferences("smartpark", Context.MODE_MULTI_PROCESS);
                            // parkedTime holds milliseconds since the epoch, stored in the
                            // "smartpark" file opened with MODE_MULTI_PROCESS.
                            sp.edit().putLong("parkedTime", System.currentTimeMillis()).apply();
                        }
                    } else if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            listener.onFireNaoAlert(fireAlert);
                        }
                    }
                    break;
                case ON_PROXIMITY_CHANGE:
                    // Zones are forwarded unchanged; no state of this class depends on them.
                    NaoZone zone = (NaoZone) msg.obj;

                    //handle proximity change here
                    if (naoServiceListeners != null) {
                        for (INaoServiceProvider listener : naoServiceListeners) {
                            listener.onProximityChangeWithZone(zone);
                        }
                    }

                    break;
                default:
                    // Any other what code falls back to Handler's default handling.
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
