/*
 * Lets listeners read the state of the handler that calls them, since the handler passes itself as
 * the sender.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

/**
 * Owns which layer has the focus and whether the map shows all layers stacked (global view) or
 * one layer (detailed view).
 */
public interface VgMyLayerAndCameraHandler {
	boolean isGlobalView();

	String getFocusedLayerName();
}
