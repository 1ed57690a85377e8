// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgPlaceColorDescriptor {
    private VgColor mTopColor;
    private VgColor mBottomColor;

    public void setMTopColor(VgColor pColor) { mTopColor = pColor; }
    public void setMBottomColor(VgColor pColor) { mBottomColor = pColor; }
}
