/*
 * Runs once per process before any screen, so the screens find the date and time helpers set to
 * the app's locale and the analytics location provider started. The Capptain device id comes back
 * through a callback and is passed on to WebserviceUrlBuilder whenever that callback runs. The
 * trackers are kept in a map, one per TrackerName, and each is built on its first request.
 */
package com.pritalia.ui.activity.common;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ubikod.capptain.android.sdk.CapptainAgent;
import com.pritalia.R;
import com.pritalia.datas.URConfig;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.bean.HoraireBean;
import com.pritalia.ui.utils.HoraireUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * The application: it sets up what every screen needs, even one opened without the splash (from a
 * notification, or after the process was restored), and holds the Google Analytics trackers, one
 * per kind, made on first use.
 */
public class URApplication extends Application {

	/**
	 * APP_TRACKER is the only kind, so the map holds at most one tracker.
	 */
	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		Locale appLocale = URConfig.getInstance(this).getAppLocale();
		// HoraireUtils and HoraireBean both get the same locale, read from URConfig.
		HoraireUtils.initWithLocale(appLocale);
		HoraireBean.initWithLocale(appLocale);
		AnalyticsLocationProvider.getInstance().init(this);
		CapptainAgent.getInstance(this).getDeviceId(new CapptainAgent.Callback<String>() {
			@Override
			public void onResult(String deviceId) {
				WebserviceUrlBuilder.setDeviceId(deviceId);
			}
		});
	}

	/**
	 * Synchronized so that two threads asking at once cannot both build a tracker for the same
	 * name; every kind uses the ga_trackingId string.
	 */
	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!trackers.containsKey(trackerName)) {
			trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
		}
		return trackers.get(trackerName);
	}
}
