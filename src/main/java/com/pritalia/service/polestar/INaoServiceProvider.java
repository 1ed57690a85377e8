/*
 * Declares the callbacks an implementer supplies to receive a positioning service's lifecycle
 * events, location fixes, notices that location settings are off, alerts and zone proximity
 * changes.
 */
package com.pritalia.service.polestar;

import android.location.Location;

import com.polestar.naomicroservice.models.NaoAlert;
import com.polestar.naomicroservice.models.NaoZone;

public interface INaoServiceProvider {
    void onServiceStarted();
    /**
     * Failure arrives as a String message rather than an exception.
     */
    void onServiceFailed(String error);
    void onServiceStopped();
    void onLocationChanged(Location location);
    void onLocOsOff();
    void onGpsOff();
    void onDisplayHeadingCalibration();
    void onAlertChanged(String s);
    void onStatusChanged(int status);
    void onFireNaoAlert(NaoAlert naoAlert);
    void onProximityChangeWithZone(NaoZone naoZone);
}
