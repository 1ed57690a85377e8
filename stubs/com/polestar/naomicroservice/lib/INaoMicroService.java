// Stand-in for Polestar's NAO micro service SDK (com.polestar.naomicroservice): it hands on the alerts that a run or test gives it.
package com.polestar.naomicroservice.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.polestar.naomicroservice.models.NaoAlert;
import com.polestar.naomicroservice.models.NaoZone;

import java.util.List;

/** The micro service as its clients see it once bound. */
public interface INaoMicroService extends IInterface {
    void registerClient(INaoMicroListener listener, String apiKey) throws RemoteException;

    void unregisterClient(INaoMicroListener listener) throws RemoteException;

    List<NaoAlert> getAlerts() throws RemoteException;

    void watchForAlerts(List<NaoAlert> alerts) throws RemoteException;

    void watchforAllAlerts() throws RemoteException;

    List<NaoAlert> getWatchingAlerts() throws RemoteException;

    void stopWatchingForAlerts(List<NaoAlert> alerts) throws RemoteException;

    void stopWatchingForAllAlerts() throws RemoteException;

    List<NaoZone> getNaoZonesOrderedBy(String field) throws RemoteException;

    abstract class Stub extends Binder implements INaoMicroService {
        public Stub() {
        }

        /** The service behind a binder of this process; null for null. */
        public static INaoMicroService asInterface(IBinder binder) {
            // A binder of another process gives null here, unlike an AIDL Stub.asInterface, which
            // wraps it in a proxy.
            return binder instanceof INaoMicroService ? (INaoMicroService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
