// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

/** The layers of the loaded map, in the order of its description. */
public class VgLayerManager {
    final ArrayList<VgLayer> mLayers = new ArrayList<VgLayer>();

    public VgLayerVector editLayers() {
        VgLayerVector lVector = new VgLayerVector();
        for (VgLayer lLayer : mLayers) lVector.mItems.add(new VgLayerRefPtr(lLayer));
        return lVector;
    }

    public VgLayerVector getLayers() { return editLayers(); }

    /** An unknown name gives an invalid (null) reference. */
    public VgLayerRefPtr editLayer(String pName) {
        for (VgLayer lLayer : mLayers) {
            if (lLayer.mName.equals(pName)) return new VgLayerRefPtr(lLayer);
        }
        return VgLayerRefPtr.getNull();
    }

    VgLayer layerForAltitude(double pAltitude) {
        for (VgLayer lLayer : mLayers) {
            if (pAltitude >= lLayer.mHeightMin && pAltitude <= lLayer.mHeightMax) return lLayer;
        }
        return null;
    }
}
