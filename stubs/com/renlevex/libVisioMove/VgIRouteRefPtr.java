// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgIRouteRefPtr {
    private VgIRoute mRoute;

    public VgIRouteRefPtr() {
    }

    VgIRouteRefPtr(VgIRoute pRoute) {
        mRoute = pRoute;
    }

    public boolean isValid() { return mRoute != null; }
    public VgIRoute get() { return mRoute; }
    public void set(VgIRoute pRoute) { mRoute = pRoute; }
}
