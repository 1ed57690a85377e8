// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;


/** A link between two points of two layers, such as the way between two floors. */
public class VgLinkDescriptor {
    private VgPosition mSourcePosition = new VgPosition();
    private String mSourceLayer;
    private VgPosition mTargetPosition = new VgPosition();
    private String mTargetLayer;

    VgLinkDescriptor() {
    }

    public static VgLinkDescriptorRefPtr create() {
        return new VgLinkDescriptorRefPtr(new VgLinkDescriptor());
    }

    public VgPosition getMSourcePosition() { return mSourcePosition; }
    public void setMSourcePosition(VgPosition pPosition) { mSourcePosition = new VgPosition(pPosition); }
    public String getMSourceLayer() { return mSourceLayer; }
    public void setMSourceLayer(String pLayer) { mSourceLayer = pLayer; }
    public VgPosition getMTargetPosition() { return mTargetPosition; }
    public void setMTargetPosition(VgPosition pPosition) { mTargetPosition = new VgPosition(pPosition); }
    public String getMTargetLayer() { return mTargetLayer; }
    public void setMTargetLayer(String pLayer) { mTargetLayer = pLayer; }
}
