// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgIPlaceListenerRefPtr {
    private VgIPlaceListener mListener;

    public VgIPlaceListenerRefPtr() {
    }

    public VgIPlaceListenerRefPtr(VgIPlaceListener pListener) {
        mListener = pListener;
    }

    public boolean isValid() { return mListener != null; }
    public VgIPlaceListener get() { return mListener; }
    public void set(VgIPlaceListener pListener) { mListener = pListener; }
}
