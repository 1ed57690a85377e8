// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

/** A route: its points in order, each with the layer it lies on. */
public class VgIRoute {
    final ArrayList<VgPosition> mPositions = new ArrayList<VgPosition>();
    final ArrayList<String> mLayers = new ArrayList<String>();

    VgIRoute() {
    }

    public List<VgPosition> getPositions() { return mPositions; }
    public List<String> getLayers() { return mLayers; }

    /** Length in metres. */
    public double getLength() {
        double lLength = 0;
        for (int i = 1; i < mPositions.size(); i++) lLength += VgPositionToolbox.metres(mPositions.get(i - 1), mPositions.get(i));
        return lLength;
    }
}
