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

    public VgAltitudeMode getMAltitudeMode() { return mAltitudeMode; }
    public void setMAltitudeMode(VgAltitudeMode pMode) { mAltitudeMode = pMode; }
    public double getMVisibilityRampStartVisible() { return mVisibilityRampStartVisible; }
    public void setMVisibilityRampStartVisible(double pValue) { mVisibilityRampStartVisible = pValue; }
    public double getMVisibilityRampFullyVisible() { return mVisibilityRampFullyVisible; }
    public void setMVisibilityRampFullyVisible(double pValue) { mVisibilityRampFullyVisible = pValue; }
    public boolean getMDrawOnTop() { return mDrawOnTop; }
    public void setMDrawOnTop(boolean pValue) { mDrawOnTop = pValue; }
    public int getMZIndex() { return mZIndex; }
    public void setMZIndex(int pValue) { mZIndex = pValue; }
}
