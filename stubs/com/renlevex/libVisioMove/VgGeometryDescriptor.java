// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgGeometryDescriptor {
    private VgAltitudeMode mAltitudeMode = VgAltitudeMode.eAbsolute;
    private double mVisibilityRampStartVisible;
    private double mVisibilityRampFullyVisible;
    private boolean mDrawOnTop;
    private int mZIndex;

    VgGeometryDescriptor() {
    }

    public void setMAltitudeMode(VgAltitudeMode pMode) { mAltitudeMode = pMode; }
    public void setMVisibilityRampStartVisible(double pValue) { mVisibilityRampStartVisible = pValue; }
    public void setMVisibilityRampFullyVisible(double pValue) { mVisibilityRampFullyVisible = pValue; }
    public void setMDrawOnTop(boolean pValue) { mDrawOnTop = pValue; }
    public void setMZIndex(int pValue) { mZIndex = pValue; }
}
