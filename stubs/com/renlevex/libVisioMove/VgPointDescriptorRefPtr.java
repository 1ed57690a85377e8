// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgPointDescriptorRefPtr {
    private VgPointDescriptor mDescriptor;

    VgPointDescriptorRefPtr(VgPointDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public VgPointDescriptorRefPtr(VgPointDescriptorRefPtr pOther) {
        mDescriptor = pOther.mDescriptor;
    }

    public boolean isValid() { return mDescriptor != null; }
    public VgPointDescriptor get() { return mDescriptor; }
    public void setMAltitudeMode(VgAltitudeMode pMode) { mDescriptor.setMAltitudeMode(pMode); }
    public void setMVisibilityRampStartVisible(double pValue) { mDescriptor.setMVisibilityRampStartVisible(pValue); }
    public void setMVisibilityRampFullyVisible(double pValue) { mDescriptor.setMVisibilityRampFullyVisible(pValue); }
    public void setMGeometryConstantSizeDistance(float pValue) { mDescriptor.setMGeometryConstantSizeDistance(pValue); }
    public VgMarkerDescriptorVector getMMarkerDescriptors() { return mDescriptor.getMMarkerDescriptors(); }
    public void setMDrawOnTop(boolean pValue) { mDescriptor.setMDrawOnTop(pValue); }
    public void setMZIndex(int pValue) { mDescriptor.setMZIndex(pValue); }
    public void setMPosition(VgPosition pPosition) { mDescriptor.setMPosition(pPosition); }
}
