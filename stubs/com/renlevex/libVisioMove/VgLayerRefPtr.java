// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgLayerRefPtr {
    private VgLayer mLayer;

    public VgLayerRefPtr() {
    }

    VgLayerRefPtr(VgLayer pLayer) {
        mLayer = pLayer;
    }

    public static VgLayerRefPtr getNull() { return new VgLayerRefPtr(); }
    public boolean isValid() { return mLayer != null; }
    public VgLayer get() { return mLayer; }
    public String getName() { return mLayer == null ? "" : mLayer.getName(); }
    public boolean isVisible() { return mLayer != null && mLayer.isVisible(); }
    public void setVisible(boolean pVisible) { if (mLayer != null) mLayer.setVisible(pVisible); }

    @Override
    public boolean equals(Object pOther) {
        return pOther instanceof VgLayerRefPtr && ((VgLayerRefPtr) pOther).mLayer == mLayer;
    }

    @Override
    public int hashCode() { return System.identityHashCode(mLayer); }
}
