// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** One floor of the map: a name and the height range that its places sit in. */
public class VgLayer {
    final String mName;
    final float mHeightMin;
    final float mHeightMax;
    boolean mVisible = true;

    VgLayer(String pName, float pHeightMin, float pHeightMax) {
        mName = pName;
        mHeightMin = pHeightMin;
        mHeightMax = pHeightMax;
    }

    public String getName() { return mName; }
    public boolean isVisible() { return mVisible; }
    public void setVisible(boolean pVisible) { mVisible = pVisible; }
}
