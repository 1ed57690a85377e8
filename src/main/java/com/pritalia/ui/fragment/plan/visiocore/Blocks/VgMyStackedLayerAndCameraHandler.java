/*
 * Keeps the view mode and the focused layer index as its own state and applies them to the
 * engine's layers and camera. Switching to global saves the camera viewpoint, shows every layer
 * and places the camera for the stack. Switching to detailed hides all but the focused layer and
 * restores the saved viewpoint. Every switch and focus change is framed by will and did calls to
 * the controller's listeners, and a request that changes nothing sends none. The view starts as
 * neither mode, so the first switch in either direction always runs.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;

/**
 * Shows either every layer stacked (global view, seen at the stack pitch and from high enough for
 * a layer of the layer max size to fit) or the focused layer alone (detailed view). The
 * controller's layer and camera listeners hear of each change before and after it.
 */
public class VgMyStackedLayerAndCameraHandler implements VgMyLayerAndCameraHandler {

	public enum VgMyConfigurableParam {
		eStackViewPitch, eLayerMaxSize
	}

	private static final int VIEW_NONE = 0;
	private static final int VIEW_GLOBAL = 1;
	private static final int VIEW_DETAILED = 2;

	private VgMySurfaceView mSurfaceView;
	private VgMyBasicApplicationController mController;
	private float mStackViewPitch = -90;
	/**
	 * Read by showStack to set the lowest camera altitude for the stack.
	 */
	private float mLayerMaxSize = 200;
	/**
	 * VIEW_NONE until the first switch; isGlobalView is false then, and gotoLayer treats it like
	 * the detailed view.
	 */
	private int mView = VIEW_NONE;
	/**
	 * Index into the engine's layer vector; it starts at 0, so layer 0 has the focus before any
	 * gotoLayer call.
	 */
	private int mFocusedLayer;
	/**
	 * Saved on entering the global view; while it is null, switching to detailed keeps the current
	 * camera.
	 */
	private VgIViewPoint mDetailedViewPoint;

	public VgMyStackedLayerAndCameraHandler(VgMySurfaceView pSurfaceView, VgMyBasicApplicationController pController, int pWidth, int pHeight) {
		mSurfaceView = pSurfaceView;
		mController = pController;
		refreshParameters(pWidth, pHeight);
	}

	public void refreshParameters(int pWidth, int pHeight) {
		// Zero or negative sizes leave the engine size unchanged.
		if (pWidth > 0 && pHeight > 0) {
			mSurfaceView.getApplication().editEngine().resize(pWidth, pHeight);
		}
	}

	public void setParam(VgMyConfigurableParam pParam, float pValue) {
		if (pParam == VgMyConfigurableParam.eStackViewPitch) {
			mStackViewPitch = pValue;
		} else {
			// Any parameter other than eStackViewPitch sets the layer max size.
			mLayerMaxSize = pValue;
		}
	}

	/** Puts the camera back on the stack when the global view shows. */
	public void refreshStackView() {
		if (mView == VIEW_GLOBAL) {
			showStack();
		}
	}

	@Override
	public boolean isGlobalView() {
		return mView == VIEW_GLOBAL;
	}

	@Override
	public String getFocusedLayerName() {
		VgLayerVector lLayers = layers();
		// Null when the index is beyond the layers, for instance while the engine holds none.
		return mFocusedLayer < lLayers.size() ? lLayers.get(mFocusedLayer).getName() : null;
	}

	public void switchToGlobalView(boolean pAnimated) {
		if (mView == VIEW_GLOBAL) {
			return;
		}
		for (VgMyLayerAndCameraListener lListener : mController.getLayerAndCameraListeners()) {
			// The flag is false because the change goes to global, from detailed or from no view.
			lListener.viewWillChange(this, false);
		}
		VgICamera lCamera = mSurfaceView.getApplication().editEngine().editCamera();
		// Saved before showStack moves the camera, so the detailed view can return here.
		mDetailedViewPoint = lCamera.getViewpoint();
		mView = VIEW_GLOBAL;
		VgLayerVector lLayers = layers();
		for (int i = 0; i < lLayers.size(); i++) {
			lLayers.get(i).setVisible(true);
		}
		showStack();
		for (VgMyLayerAndCameraListener lListener : mController.getLayerAndCameraListeners()) {
			lListener.viewDidChange(this, false);
		}
	}

	public void switchToDetailedView(boolean pAnimated) {
		if (mView == VIEW_DETAILED) {
			return;
		}
		for (VgMyLayerAndCameraListener lListener : mController.getLayerAndCameraListeners()) {
			lListener.viewWillChange(this, true);
		}
		mView = VIEW_DETAILED;
		// Shows the focused layer before the camera moves back.
		showFocusedLayerOnly();
		if (mDetailedViewPoint != null) {
			mSurfaceView.getApplication().editEngine().editCamera().setViewpoint(mDetailedViewPoint);
		}
		mSurfaceView.requestRedraw();
		for (VgMyLayerAndCameraListener lListener : mController.getLayerAndCameraListeners()) {
			lListener.viewDidChange(this, true);
		}
	}

	/** Gives the focus to layer pLayerIndex; in the detailed view only that layer then shows. */
	public void gotoLayer(int pLayerIndex, boolean pAnimated) {
		VgLayerVector lLayers = layers();
		// An index out of range or already focused changes nothing and tells no listener.
		if (pLayerIndex < 0 || pLayerIndex >= lLayers.size() || pLayerIndex == mFocusedLayer) {
			return;
		}
		// Read before the index changes, so listeners get both the old and the new name.
		String lFrom = getFocusedLayerName();
		String lTo = lLayers.get(pLayerIndex).getName();
		for (VgMyLayerAndCameraListener lListener : mController.getLayerAndCameraListeners()) {
			lListener.layerWillChangeFrom(this, lFrom, lTo);
		}
		mFocusedLayer = pLayerIndex;
		// In the global view all layers stay visible and only the index moves; the new layer shows
		// alone at the next switch to detailed.
		if (mView != VIEW_GLOBAL) {
			showFocusedLayerOnly();
		}
		mSurfaceView.requestRedraw();
		for (VgMyLayerAndCameraListener lListener : mController.getLayerAndCameraListeners()) {
			lListener.layerChangedTo(this, lFrom, lTo);
		}
	}

	public void release() {
		mSurfaceView = null;
		mController = null;
	}

	private VgLayerVector layers() {
		return mSurfaceView.getApplication().editEngine().editLayerManager().getLayers();
	}

	private void showFocusedLayerOnly() {
		VgLayerVector lLayers = layers();
		for (int i = 0; i < lLayers.size(); i++) {
			VgLayerRefPtr lLayer = lLayers.get(i);
			lLayer.setVisible(i == mFocusedLayer);
		}
	}

	private void showStack() {
		VgICamera lCamera = mSurfaceView.getApplication().editEngine().editCamera();
		// Starts from the controller's start viewpoint when there is one, else from the current
		// camera.
		if (mController.getCameraStartViewPoint() != null) {
			lCamera.setViewpoint(mController.getCameraStartViewPoint());
		}
		VgIViewPoint lViewPoint = lCamera.getViewpoint();
		lViewPoint.setMPitch(mStackViewPitch);
		// high enough for a layer of up to mLayerMaxSize metres to fit the screen's width
		double lMinAltitude = mLayerMaxSize / (2 * Math.tan(Math.toRadians(30)));
		// tan 30° is about 0.577, so the default size 200 gives 200 / 1.155 ≈ 173.2; a lower
		// camera is raised to that, and a higher one is never lowered.
		lViewPoint.getMPosition().setMZOrAltitude(Math.max(lViewPoint.getMPosition().getMZOrAltitude(), lMinAltitude));
		lCamera.setViewpoint(lViewPoint);
		mSurfaceView.requestRedraw();
	}
}
