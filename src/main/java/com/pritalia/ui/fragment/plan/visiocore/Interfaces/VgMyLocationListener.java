/*
 * The simulated provider in this package sends enable and status first, then floor before position
 * at each step, and disable when it stops; the avatar display acts only on position, floor and
 * disable.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/** Told what a location provider finds; the first argument names the provider. */
public interface VgMyLocationListener {
	void notifyPositionDidChange(String pProvider, VgPosition pPosition);

	void notifyFloorDidChange(String pProvider, String pFloorID);

	void notifyAccuracyDidChange(String pProvider, double pNewAccuracy);

	void notifyContextDidChange(String pProvider, int pNewContext);

	void notifyHeadingDidChange(String pProvider, double pNewHeading);

	void notifyStatusDidChange(String pProvider, int pStatus);

	void notifyLocationProviderEnabled(String pProvider);

	void notifyLocationProviderDisabled(String pProvider);
}
