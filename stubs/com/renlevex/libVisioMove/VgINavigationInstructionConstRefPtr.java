// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgINavigationInstructionConstRefPtr {
    private VgINavigationInstruction mInstruction;

    VgINavigationInstructionConstRefPtr(VgINavigationInstruction pInstruction) {
        mInstruction = pInstruction;
    }

    public boolean isValid() { return mInstruction != null; }
    public VgINavigationInstruction get() { return mInstruction; }
    public VgManeuverType getManeuverType() { return mInstruction.getManeuverType(); }
    public String getLayer() { return mInstruction.getLayer(); }
    public VgPosition getPosition() { return mInstruction.getPosition(); }
    public double getLength() { return mInstruction.getLength(); }
    public long getIndex() { return mInstruction.getIndex(); }
}
