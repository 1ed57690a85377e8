// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgLine {
    final ArrayList<VgPosition> mPositions = new ArrayList<VgPosition>();
    VgLayerRefPtr mLayer = VgLayerRefPtr.getNull();

    VgLine(VgLineDescriptor pDescriptor) {
        for (VgPosition lPosition : pDescriptor.getMPositions()) mPositions.add(new VgPosition(lPosition));
    }

    public VgLayerRefPtr getLayer() { return mLayer; }
}
