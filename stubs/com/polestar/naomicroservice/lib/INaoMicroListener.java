// Stand-in for Polestar's NAO micro service SDK (com.polestar.naomicroservice): it hands on the alerts that a run or test gives it.
package com.polestar.naomicroservice.lib;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

import com.polestar.naomicroservice.models.NaoAlert;
import com.polestar.naomicroservice.models.NaoZone;

/** What the micro service tells its clients. */
public interface INaoMicroListener extends IInterface {
    void onServiceStarted() throws RemoteException;

    void onServiceFailed(String error) throws RemoteException;

    void onServiceStopped() throws RemoteException;

    void onFireNaoAlert(NaoAlert alert) throws RemoteException;

    void onProximityChangeWithZone(NaoZone zone) throws RemoteException;

    void onRangeBeacon(String label, int rssi) throws RemoteException;

    abstract class Stub extends Binder implements INaoMicroListener {
        public Stub() {
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
