/*
 * Takes an index into the current navigation's instructions to move to.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

/** Asked to move the navigation to another instruction. */
public interface VgMyInstructionUpdateListener {
	void goToInstruction(int pIndex);
}
