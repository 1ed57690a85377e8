// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;


public class VgLink {
    final VgLinkDescriptor mDescriptor;
    boolean mVisible = true;

    VgLink(VgLinkDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public boolean isVisible() { return mVisible; }
}
