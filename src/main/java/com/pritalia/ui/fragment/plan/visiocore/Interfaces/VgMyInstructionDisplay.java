/*
 * Implementations get the whole navigation plus the index of the instruction to show, so they can
 * read the instructions around it; clear ends a navigation.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

import com.renlevex.libVisioMove.VgINavigationConstRefPtr;

/** Shows the instructions of a navigation, one at a time. */
public interface VgMyInstructionDisplay {
	void updateWithInstruction(VgINavigationConstRefPtr pNavigation, long pInstructionIndex);

	void clear();

	void show();

	void hide();

	boolean isVisible();

	void release();
}
