// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgIGeometryCallbackRefPtr {
    private VgIGeometryCallback mCallback;

    public VgIGeometryCallbackRefPtr(VgIGeometryCallback pCallback) {
        mCallback = pCallback;
    }

    public boolean isValid() { return mCallback != null; }
    public VgIGeometryCallback get() { return mCallback; }
    public void set(VgIGeometryCallback pCallback) { mCallback = pCallback; }
}
