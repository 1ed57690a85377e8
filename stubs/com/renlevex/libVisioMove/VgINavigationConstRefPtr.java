// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgINavigationConstRefPtr {
    private VgINavigation mNavigation;

    public VgINavigationConstRefPtr() {
        mNavigation = new VgINavigation();
    }

    public VgINavigationConstRefPtr(VgINavigation pNavigation) {
        mNavigation = pNavigation;
    }

    public boolean isValid() { return mNavigation != null; }
    public VgINavigation get() { return mNavigation; }
    public void set(VgINavigation pNavigation) { mNavigation = pNavigation; }
    public long getNumInstructions() { return mNavigation == null ? 0 : mNavigation.getNumInstructions(); }
    public VgINavigationInstructionConstRefPtr getInstruction(long pIndex) { return mNavigation.getInstruction(pIndex); }
}
