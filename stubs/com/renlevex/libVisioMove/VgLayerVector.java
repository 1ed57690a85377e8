// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgLayerVector {
    final ArrayList<VgLayerRefPtr> mItems = new ArrayList<VgLayerRefPtr>();

    public long size() { return mItems.size(); }
    public VgLayerRefPtr get(int pIndex) { return mItems.get(pIndex); }
}
