// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public abstract class VgIPlaceListener {
    public abstract void notifyPlaceSelected(VgIApplication pApplication, String pID, VgPosition pPosition);
}
