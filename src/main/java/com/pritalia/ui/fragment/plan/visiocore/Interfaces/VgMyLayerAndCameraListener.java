/*
 * The handler passes itself as the sender; the layer calls carry the old and new layer names, and
 * the view calls carry a flag that is true when going to the detailed view.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

/**
 * Told before and after the focused layer changes, and before and after the view switches between
 * global and detailed.
 */
public interface VgMyLayerAndCameraListener {
	void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo);

	void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo);

	void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed);

	void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed);
}
