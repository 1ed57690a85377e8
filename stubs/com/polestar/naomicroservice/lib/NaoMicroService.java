// Stand-in for Polestar's NAO micro service SDK (com.polestar.naomicroservice): it hands on the alerts that a run or test gives it.
package com.polestar.naomicroservice.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.polestar.naomicroservice.models.NaoAlert;
import com.polestar.naomicroservice.models.NaoZone;

import java.util.ArrayList;
import java.util.List;

/**
 * The micro service: the alerts that a run or test fires with {@link #fireAlert} reach the
 * clients watching them, and each running service's {@link #showNotification}. A client registers
 * with its API key; an empty key is refused.
 */
public class NaoMicroService extends Service {

    private static final List<NaoMicroService> sRunning = new ArrayList<NaoMicroService>();
    private static final List<NaoAlert> sAlerts = new ArrayList<NaoAlert>();

    private final List<INaoMicroListener> mClients = new ArrayList<INaoMicroListener>();
    private final List<String> mWatching = new ArrayList<String>();
    private boolean mWatchingAll;

    private final INaoMicroService.Stub mBinder = new INaoMicroService.Stub() {
        @Override
        public void registerClient(INaoMicroListener listener, String apiKey) throws RemoteException {
            if (apiKey == null || apiKey.length() == 0) {
                listener.onServiceFailed("invalid API key");
                return;
            }
            synchronized (mClients) {
                if (!mClients.contains(listener)) {
                    mClients.add(listener);
                }
            }
            listener.onServiceStarted();
        }

        @Override
        public void unregisterClient(INaoMicroListener listener) {
            synchronized (mClients) {
                mClients.remove(listener);
            }
        }

        @Override
        public List<NaoAlert> getAlerts() {
            synchronized (sAlerts) {
                return new ArrayList<NaoAlert>(sAlerts);
            }
        }

        @Override
        public synchronized void watchForAlerts(List<NaoAlert> alerts) {
            for (NaoAlert lAlert : alerts) {
                if (!mWatching.contains(lAlert.getName())) {
                    mWatching.add(lAlert.getName());
                }
            }
        }

        @Override
        public synchronized void watchforAllAlerts() {
            mWatchingAll = true;
        }

        @Override
        public synchronized List<NaoAlert> getWatchingAlerts() {
            List<NaoAlert> lWatching = new ArrayList<NaoAlert>();
            for (NaoAlert lAlert : getAlerts()) {
                if (isWatching(lAlert)) {
                    lWatching.add(lAlert);
                }
            }
            return lWatching;
        }

        @Override
        public synchronized void stopWatchingForAlerts(List<NaoAlert> alerts) {
            for (NaoAlert lAlert : alerts) {
                mWatching.remove(lAlert.getName());
            }
        }

        @Override
        public synchronized void stopWatchingForAllAlerts() {
            mWatchingAll = false;
            mWatching.clear();
        }

        @Override
        public List<NaoZone> getNaoZonesOrderedBy(String field) {
            return new ArrayList<NaoZone>();
        }
    };

    public NaoMicroService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sRunning) {
            sRunning.add(this);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (sRunning) {
            sRunning.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Called for each alert fired while the service runs; the SDK shows nothing by itself here. */
    public void showNotification(NaoAlert alert) {
    }

    private synchronized boolean isWatching(NaoAlert alert) {
        return mWatchingAll || mWatching.contains(alert.getName());
    }

    /** Fires an alert of the site: the watching clients of every running service hear of it. */
    public static void fireAlert(NaoAlert alert) throws RemoteException {
        synchronized (sAlerts) {
            boolean lKnown = false;
            for (NaoAlert lAlert : sAlerts) {
                lKnown |= lAlert.getName().equals(alert.getName());
            }
            if (!lKnown) {
                sAlerts.add(alert);
            }
        }
        List<NaoMicroService> lRunning;
        synchronized (sRunning) {
            lRunning = new ArrayList<NaoMicroService>(sRunning);
        }
        for (NaoMicroService lService : lRunning) {
            lService.showNotification(alert);
            if (!lService.isWatching(alert)) {
                continue;
            }
            List<INaoMicroListener> lClients;
            synchronized (lService.mClients) {
                lClients = new ArrayList<INaoMicroListener>(lService.mClients);
            }
            for (INaoMicroListener lClient : lClients) {
                lClient.onFireNaoAlert(alert);
            }
        }
    }
}
