// Stand-in for Polestar's NAO positioning SDK (com.polestar): it hands on the positions and alerts that a run or test gives it.
package com.polestar;

import android.location.Location;
import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/** What the location service tells its clients. */
public interface INaoLocationListener extends IInterface {
    void onStatusChanged(int status) throws RemoteException;

    void onLocationChanged(Location location) throws RemoteException;

    void onGpsOff() throws RemoteException;

    void onLocOsOff() throws RemoteException;

    void onDisplayHeadingCalibration() throws RemoteException;

    void a() throws RemoteException;

    void a(int i) throws RemoteException;

    void a(int i, int key, int appid, int orgid) throws RemoteException;

    void a(byte[] bytes) throws RemoteException;

    void b() throws RemoteException;

    void b(int i) throws RemoteException;

    void b(byte[] bytes) throws RemoteException;

    void onLocationServiceFailed(String error) throws RemoteException;

    void onLocationServiceStarted() throws RemoteException;

    abstract class Stub extends Binder implements INaoLocationListener {
        public Stub() {
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
