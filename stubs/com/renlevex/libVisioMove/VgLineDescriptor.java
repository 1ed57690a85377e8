// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgLineDescriptor extends VgGeometryDescriptor {
    private final ArrayList<VgPosition> mPositions = new ArrayList<VgPosition>();
    private float mWidth = 1.0f;
    private VgColor mColor = new VgColor(0, 0, 0);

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
    public float getMWidth() { return mWidth; }
    public void setMWidth(float pWidth) { mWidth = pWidth; }
    public VgColor getMColor() { return mColor; }
    public void setMColor(VgColor pColor) { mColor = pColor; }
}
