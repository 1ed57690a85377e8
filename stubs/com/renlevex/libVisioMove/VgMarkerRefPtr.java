// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgMarkerRefPtr {
    private final VgIconMarker mMarker;

    VgMarkerRefPtr(VgIconMarker pMarker) {
        mMarker = pMarker;
    }

    public boolean isValid() { return mMarker != null; }
    /** The marker as an icon marker, or null. */
    public VgIconMarker asIconMarker() { return mMarker; }
}
