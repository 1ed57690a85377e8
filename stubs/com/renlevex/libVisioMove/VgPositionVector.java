// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgPositionVector {
    final ArrayList<VgPosition> mItems = new ArrayList<VgPosition>();

    public void add(VgPosition pPosition) { mItems.add(new VgPosition(pPosition)); }
    public long size() { return mItems.size(); }
    public VgPosition get(int pIndex) { return mItems.get(pIndex); }
}
