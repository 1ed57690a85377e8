// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** A spatial reference system; the null one is the map's own. */
public class VgSRSConstRefPtr {
    public static VgSRSConstRefPtr getNull() { return new VgSRSConstRefPtr(); }
    public boolean isValid() { return false; }
}
