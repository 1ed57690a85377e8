// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgPlaceDescriptor {
    String mId;
    String mName;
    String mLayerName;
    VgIViewPoint mViewpoint = new VgIViewPoint();

    public VgPlaceDescriptor() {
    }

    public String getMLayerName() { return mLayerName; }
    public VgIViewPoint getMViewpoint() { return mViewpoint; }
}
