// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgLinkRefPtr {
    private final VgLink mLink;

    VgLinkRefPtr(VgLink pLink) {
        mLink = pLink;
    }

    public boolean isValid() { return mLink != null; }
    public VgLink get() { return mLink; }
    public void setVisible(boolean pVisible) { if (mLink != null) mLink.mVisible = pVisible; }
}
