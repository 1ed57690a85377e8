// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public final class VgAltitudeMode {
    public static final VgAltitudeMode eAbsolute = new VgAltitudeMode("eAbsolute");
    public static final VgAltitudeMode eRelative = new VgAltitudeMode("eRelative");
    private final String mName;

    private VgAltitudeMode(String pName) {
        mName = pName;
    }

    @Override
    public String toString() { return mName; }
}
