/*
 * An implementation is given an id and a position to anchor to, and it is shown or hidden
 * separately from setting that anchor.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/** A view anchored at a position of the map, such as a dialog over a place. */
public interface VgMyAnchoredDisplay {
	void setAnchorPosition(String pID, VgPosition pPosition);

	void show();

	void hide();

	boolean isVisible();

	void release();
}
