/*
 * Keeps one point object on the map that follows whichever location provider notifies this
 * listener. Every notice is handed to the surface view's queue as a runnable, so the avatar state
 * is changed only inside those runnables, in the order the notices came. The first position
 * registers the image and marker if needed and builds the point object under the context mName;
 * later positions only move it. The last floor heard is stored, so an avatar built after a floor
 * notice starts on that layer. Disabling removes and deletes the context and forgets the avatar,
 * so the next position builds it anew.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLocationListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyGeometryManager;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.plan.visiocore.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPosition;

/**
 * An avatar on the map that shows where a location provider puts the user: it appears with the
 * first position, changes layer with the floor, and goes when the provider is disabled.
 */
public class VgMyAvatarDisplay implements VgMyLocationListener {

	private final VgMySurfaceView mSurfaceView;
	private final VgMyTextureLoader mTextureLoader;
	private final VgMyGeometryManager mGeometryManager;
	private final String mName;
	private final int mImageResourceId;
	private VgMyGeometryManager.PointObject mAvatar;
	/**
	 * Last floor id heard; it stays null until notifyFloorDidChange runs, and an avatar built
	 * before that is created with a null layer name.
	 */
	private String mFloor;

	public VgMyAvatarDisplay(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, VgMyGeometryManager pGeometryManager,
			String pName, int pImageResourceId) {
		mSurfaceView = pSurfaceView;
		mTextureLoader = pTextureLoader;
		mGeometryManager = pGeometryManager;
		mName = pName;
		mImageResourceId = pImageResourceId;
	}

	@Override
	public void notifyPositionDidChange(String pProvider, final VgPosition pPosition) {
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (mAvatar == null) {
					// The image and marker are registered once under mName, so an avatar rebuilt
					// after a disable reuses them.
					if (!mTextureLoader.isImageSet(mName)) {
						mTextureLoader.setImage(mName, mImageResourceId);
						mTextureLoader.setMarker(mName, mName);
					}
					VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
					lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
					lDescriptor.setMPosition(pPosition);
					lDescriptor.getMMarkerDescriptors().add(mTextureLoader.getMarker(mName));
					lDescriptor.setMDrawOnTop(true);
					// Created in the mName context and then added; disabling undoes the same two
					// steps, removing before deleting.
					mAvatar = mGeometryManager.createPointObject(mName, mFloor, lDescriptor, null);
					mGeometryManager.addObjects(mName);
				} else {
					// Later positions move the existing point instead of building a new object.
					mAvatar.mPoint.setPosition(pPosition);
				}
				mSurfaceView.requestRedraw();
			}
		});
	}

	@Override
	public void notifyFloorDidChange(String pProvider, final String pFloorID) {
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Stored even when no avatar exists yet, so the first position builds it on this
				// floor.
				mFloor = pFloorID;
				if (mAvatar != null) {
					mAvatar.setLayerName(pFloorID, true);
				}
			}
		});
	}

	@Override
	public void notifyAccuracyDidChange(String pProvider, double pNewAccuracy) {
	}

	@Override
	public void notifyContextDidChange(String pProvider, int pNewContext) {
	}

	@Override
	public void notifyHeadingDidChange(String pProvider, double pNewHeading) {
	}

	@Override
	public void notifyStatusDidChange(String pProvider, int pStatus) {
	}

	@Override
	public void notifyLocationProviderEnabled(String pProvider) {
	}

	@Override
	public void notifyLocationProviderDisabled(String pProvider) {
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mGeometryManager.removeObjects(mName);
				mGeometryManager.deleteObjects(mName);
				// Cleared so that the next position builds a fresh avatar instead of moving the
				// deleted one.
				mAvatar = null;
			}
		});
	}
}
