// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgLineRefPtr {
    private final VgLine mLine;

    VgLineRefPtr(VgLine pLine) {
        mLine = pLine;
    }

    public boolean isValid() { return mLine != null; }
    public VgLine get() { return mLine; }

    public void setLayer(VgLayerRefPtr pLayer) {
        if (mLine != null) mLine.mLayer = pLayer == null ? VgLayerRefPtr.getNull() : pLayer;
    }

    public VgLayerRefPtr getLayer() { return mLine == null ? VgLayerRefPtr.getNull() : mLine.mLayer; }
}
