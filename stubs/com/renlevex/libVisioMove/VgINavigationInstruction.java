// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgINavigationInstruction {
    final VgManeuverType mManeuverType;
    final String mLayer;
    final VgPosition mPosition;
    final double mLength;
    final int mIndex;

    VgINavigationInstruction(int pIndex, VgManeuverType pManeuverType, String pLayer, VgPosition pPosition, double pLength) {
        mIndex = pIndex;
        mManeuverType = pManeuverType;
        mLayer = pLayer;
        mPosition = pPosition;
        mLength = pLength;
    }

    public VgManeuverType getManeuverType() { return mManeuverType; }
    public String getLayer() { return mLayer; }
    public VgPosition getPosition() { return new VgPosition(mPosition); }
    /** Metres to walk from this instruction to the next. */
    public double getLength() { return mLength; }
    public long getIndex() { return mIndex; }
}
