/*
 * A process-wide singleton that must receive a Context through init before getGeolocBundle can
 * report anything. It keeps the system LocationManager and picks the most recent last known fix
 * among the enabled providers.
 */
package com.pritalia.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.pritalia.Logger;

/**
 * Gives the analytics events of each screen the device's last known position, when there is one.
 */
public class AnalyticsLocationProvider {

	private static final Logger logger = Logger.getLogger(AnalyticsLocationProvider.class);

	private static AnalyticsLocationProvider instance;

	private LocationManager locationManager;

	public static synchronized AnalyticsLocationProvider getInstance() {
		if (instance == null) {
			instance = new AnalyticsLocationProvider();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is used so that the held service does not keep an Activity
		// alive.
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * "latitude" and "longitude" of the freshest last known position of any provider; an empty
	 * bundle before init, without location permission or without any position.
	 */
	public Bundle getGeolocBundle() {
		Bundle bundle = new Bundle();
		if (locationManager == null) {
			return bundle;
		}
		Location best = null;
		try {
			// Only enabled providers are asked, and the newest fix by time wins, not the most
			// accurate one.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			logger.w("No location permission: " + e.getMessage());
		}
		// Even when the exception came after some providers were read, the freshest fix found so
		// far is still reported.
		if (best != null) {
			bundle.putString("latitude", String.valueOf(best.getLatitude()));
			bundle.putString("longitude", String.valueOf(best.getLongitude()));
		}
		return bundle;
	}
}
