/*
 * Feeds the location manager's listeners, such as the avatar display, from navigation
 * instructions, because the controller treats it as one of its instruction displays. The first
 * update after creation or after a clear announces the provider as enabled and available. Each
 * update then sends the floor before the position, so a listener that builds on the position
 * already has the layer. clear sends the disable notice once; show and hide do nothing, and
 * visibility means enabled.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import android.app.Activity;

import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyInstructionDisplay;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLocationListener;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLocationProvider;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMyLocationManager;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;

/**
 * A location provider that walks the route: each instruction that the navigation shows puts the
 * simulated user where that instruction starts, and the location manager's listeners hear of it.
 * It registers itself with the controller on creation.
 */
public class VgMySimulatedLocationProvider implements VgMyInstructionDisplay {

	private static final String PROVIDER = "simulated";

	/**
	 * True between the first valid update and clear; it guards the enable and disable notices so
	 * each is sent once.
	 */
	private boolean mEnabled;

	public VgMySimulatedLocationProvider(Activity pActivity, VgMySurfaceView pSurfaceView, VgMyBasicApplicationController pController) {
		pController.addInstructionDisplay(this);
	}

	@Override
	public void updateWithInstruction(VgINavigationConstRefPtr pNavigation, long pInstructionIndex) {
		// An index past the end is ignored and does not enable the provider.
		if (pInstructionIndex >= pNavigation.getNumInstructions()) {
			return;
		}
		VgINavigationInstructionConstRefPtr lInstruction = pNavigation.getInstruction(pInstructionIndex);
		for (VgMyLocationListener lListener : VgMyLocationManager.getInstance().getListeners()) {
			if (!mEnabled) {
				lListener.notifyLocationProviderEnabled(PROVIDER);
				// The status travels as the enum's ordinal.
				lListener.notifyStatusDidChange(PROVIDER, VgMyLocationProvider.Status.AVAILABLE.ordinal());
			}
			// Floor first, so that an avatar built on this position is created on this layer.
			lListener.notifyFloorDidChange(PROVIDER, lInstruction.getLayer());
			lListener.notifyPositionDidChange(PROVIDER, lInstruction.getPosition());
		}
		// Set after the loop so that every listener gets the enable notice in this pass.
		mEnabled = true;
	}

	/** The navigation ended: the simulated user leaves the map. */
	@Override
	public void clear() {
		if (mEnabled) {
			for (VgMyLocationListener lListener : VgMyLocationManager.getInstance().getListeners()) {
				lListener.notifyLocationProviderDisabled(PROVIDER);
			}
			mEnabled = false;
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public boolean isVisible() {
		return mEnabled;
	}

	@Override
	public void release() {
		// Sends the disable notice if the provider is enabled.
		clear();
	}
}
