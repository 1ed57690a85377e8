// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public final class VgRouteRequestStatus {
    public static final VgRouteRequestStatus eSuccess = new VgRouteRequestStatus("eSuccess", 0);
    public static final VgRouteRequestStatus eInvalidStart = new VgRouteRequestStatus("eInvalidStart", 1);
    public static final VgRouteRequestStatus eInvalidEnd = new VgRouteRequestStatus("eInvalidEnd", 2);
    private final String mName;
    private final int mValue;

    private VgRouteRequestStatus(String pName, int pValue) {
        mName = pName;
        mValue = pValue;
    }

    public int swigValue() { return mValue; }

    @Override
    public String toString() { return mName; }
}
