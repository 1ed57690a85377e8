// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** Told when the user taps the geometry it listens to. */
public class VgIGeometryCallback {
    public void handleGeometryEvent(VgPointRefPtr pPoint) {
    }
}
