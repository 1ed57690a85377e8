// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgPointDescriptor extends VgGeometryDescriptor {
    private final VgMarkerDescriptorVector mMarkerDescriptors = new VgMarkerDescriptorVector();
    private VgPosition mPosition = new VgPosition();
    private float mGeometryConstantSizeDistance;

    VgPointDescriptor() {
    }

    public static VgPointDescriptorRefPtr create() {
        return new VgPointDescriptorRefPtr(new VgPointDescriptor());
    }

    public VgMarkerDescriptorVector getMMarkerDescriptors() { return mMarkerDescriptors; }
    public VgPosition getMPosition() { return mPosition; }
    public void setMPosition(VgPosition pPosition) { mPosition = new VgPosition(pPosition); }
    public void setMGeometryConstantSizeDistance(float pValue) { mGeometryConstantSizeDistance = pValue; }
}
