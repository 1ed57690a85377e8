// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgIEnginePostDrawCallbackRefPtr {
    private VgIEnginePostDrawCallback mCallback;

    public VgIEnginePostDrawCallbackRefPtr() {
    }

    public VgIEnginePostDrawCallbackRefPtr(VgIEnginePostDrawCallback pCallback) {
        mCallback = pCallback;
    }

    public boolean isValid() { return mCallback != null; }
    public VgIEnginePostDrawCallback get() { return mCallback; }
    public void set(VgIEnginePostDrawCallback pCallback) { mCallback = pCallback; }
}
