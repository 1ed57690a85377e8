// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgLineDescriptor extends VgGeometryDescriptor {
    private final ArrayList<VgPosition> mPositions = new ArrayList<VgPosition>();

    VgLineDescriptor() {
    }

    public static VgLineDescriptorRefPtr create() {
        return new VgLineDescriptorRefPtr(new VgLineDescriptor());
    }

    public ArrayList<VgPosition> getMPositions() { return mPositions; }
    public void setMPositions(VgPositionVector pPositions) {
        mPositions.clear();
        mPositions.addAll(pPositions.mItems);
    }
}
