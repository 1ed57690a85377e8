/*
 * Holds one shared registry, created on first use, that maps string keys to location listeners.
 * mKeys and mListeners are parallel lists: the key at index i names the listener at index i, and
 * all access is synchronized on the instance.
 */
package com.pritalia.ui.fragment.plan.visiocore;

import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLocationListener;

import java.util.ArrayList;
import java.util.List;

/** Hands what the location providers find to the listeners registered under a key. */
public class VgMyLocationManager {

	private static VgMyLocationManager sInstance;

	private final List<String> mKeys = new ArrayList<String>();
	private final List<VgMyLocationListener> mListeners = new ArrayList<VgMyLocationListener>();

	public static synchronized VgMyLocationManager getInstance() {
		if (sInstance == null) {
			sInstance = new VgMyLocationManager();
		}
		return sInstance;
	}

	/** A listener added again under the same key replaces the one before. */
	public synchronized void addListener(String pKey, VgMyLocationListener pListener) {
		// For example, adding a→L1, then b→L2, then a→L3 leaves keys [a, b] and listeners [L3,
		// L2].
		int lIndex = mKeys.indexOf(pKey);
		if (lIndex >= 0) {
			mListeners.set(lIndex, pListener);
		} else {
			mKeys.add(pKey);
			mListeners.add(pListener);
		}
	}

	/** The listeners, for a provider to tell them what it finds. */
	public synchronized List<VgMyLocationListener> getListeners() {
		// Returns a copy, so a provider can walk it without the lock while listeners are being
		// added.
		return new ArrayList<VgMyLocationListener>(mListeners);
	}
}
