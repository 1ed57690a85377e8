// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

/** The instructions that walk a route: a start, one per change of layer, and an end. */
public class VgINavigation {
    final ArrayList<VgINavigationInstruction> mInstructions = new ArrayList<VgINavigationInstruction>();

    VgINavigation() {
    }

    public long getNumInstructions() { return mInstructions.size(); }

    public VgINavigationInstructionConstRefPtr getInstruction(long pIndex) {
        return new VgINavigationInstructionConstRefPtr(mInstructions.get((int) pIndex));
    }
}
