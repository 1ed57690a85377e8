/*
 * Gives names to places through the map module reached from the surface view; the texture loader
 * and activity passed in are not kept. After release the surface view is null, so configurePlaces
 * must not be called again.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import android.app.Activity;

import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.plan.visiocore.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.Map;

/** Names the places of the map after the shops and services that stand in them. */
public class VgMyPlaceConfigurationSetter {

	private VgMySurfaceView mSurfaceView;

	public VgMyPlaceConfigurationSetter(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, Activity pActivity) {
		mSurfaceView = pSurfaceView;
	}

	/** pPlaces maps a place id to the name it takes. */
	public void configurePlaces(Map<String, String> pPlaces) {
		VgIMapModule lMapModule = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
		// Without a map module nothing is named and no error is raised.
		if (lMapModule == null) {
			return;
		}
		for (Map.Entry<String, String> lPlace : pPlaces.entrySet()) {
			lMapModule.setPlaceName(lPlace.getKey(), lPlace.getValue());
		}
	}

	public void release() {
		mSurfaceView = null;
	}
}
