// Stand-in for Polestar's NAO positioning SDK (com.polestar): it hands on the positions and alerts that a run or test gives it.
package com.polestar;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * The location service: bound clients hear the statuses and positions that a run or test gives
 * with {@link #giveStatus} and {@link #giveLocation}. A client registers with its API key; an empty
 * key is refused.
 */
public class NaoLocationService extends Service {

    public static final int OUT_OF_SERVICE = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;

    private static final List<INaoLocationListener> sClients = new ArrayList<INaoLocationListener>();

    private final INaoLocationService.Stub mBinder = new INaoLocationService.Stub() {
        @Override
        public void registerClient(INaoLocationListener listener, String apiKey) throws RemoteException {
            if (apiKey == null || apiKey.length() == 0) {
                listener.onLocationServiceFailed("invalid API key");
                return;
            }
            synchronized (sClients) {
                if (!sClients.contains(listener)) {
                    sClients.add(listener);
                }
            }
            listener.onLocationServiceStarted();
        }

        @Override
        public void unregisterClient(INaoLocationListener listener) {
            synchronized (sClients) {
                sClients.remove(listener);
            }
        }

        /** No radio stands behind the stand-in, so the power mode changes nothing. */
        @Override
        public void setPowerRequirement(int mode) {
        }

        @Override
        public String getDatabaseVersions() {
            return "local";
        }

        @Override
        public String getSoftwareVersion() {
            return "stand-in";
        }

        @Override
        public boolean isDeviceCompatible() {
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Tells every registered client a new status (OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE, AVAILABLE). */
    public static void giveStatus(int status) throws RemoteException {
        for (INaoLocationListener lClient : clients()) {
            lClient.onStatusChanged(status);
        }
    }

    /** Tells every registered client a new position. */
    public static void giveLocation(Location location) throws RemoteException {
        for (INaoLocationListener lClient : clients()) {
            lClient.onLocationChanged(location);
        }
    }

    private static List<INaoLocationListener> clients() {
        synchronized (sClients) {
            return new ArrayList<INaoLocationListener>(sClients);
        }
    }
}
