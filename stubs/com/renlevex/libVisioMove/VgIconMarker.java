// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgIconMarker {
    private VgITextureRefPtr mIcon;

    VgIconMarker(VgITextureRefPtr pIcon) {
        mIcon = pIcon;
    }

    public VgITextureRefPtr getIcon() { return mIcon; }
    public void setIcon(VgITextureRefPtr pIcon) { mIcon = pIcon; }
}
