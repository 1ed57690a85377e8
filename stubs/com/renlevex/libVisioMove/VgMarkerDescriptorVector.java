// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgMarkerDescriptorVector {
    final ArrayList<VgMarkerDescriptorRefPtr> mItems = new ArrayList<VgMarkerDescriptorRefPtr>();

    public void add(VgMarkerDescriptorRefPtr pDescriptor) { mItems.add(pDescriptor); }
    public long size() { return mItems.size(); }
    public VgMarkerDescriptorRefPtr get(int pIndex) { return mItems.get(pIndex); }
}
