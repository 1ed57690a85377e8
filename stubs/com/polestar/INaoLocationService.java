// Stand-in for Polestar's NAO positioning SDK (com.polestar): it hands on the positions and alerts that a run or test gives it.
package com.polestar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The location service as its clients see it once bound. */
public interface INaoLocationService extends IInterface {
    void registerClient(INaoLocationListener listener, String apiKey) throws RemoteException;

    void unregisterClient(INaoLocationListener listener) throws RemoteException;

    void setPowerRequirement(int mode) throws RemoteException;

    String getDatabaseVersions() throws RemoteException;

    String getSoftwareVersion() throws RemoteException;

    boolean isDeviceCompatible() throws RemoteException;

    abstract class Stub extends Binder implements INaoLocationService {
        public Stub() {
        }

        /** The service behind a binder of this process; null for null. */
        public static INaoLocationService asInterface(IBinder binder) {
            // A binder of another process gives null here, unlike an AIDL Stub.asInterface, which
            // wraps it in a proxy.
            return binder instanceof INaoLocationService ? (INaoLocationService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
