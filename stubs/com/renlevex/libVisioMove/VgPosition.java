// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgPosition {
    private double mX;
    private double mY;
    private double mZ;

    public VgPosition() {
    }

    public VgPosition(double pX, double pY, double pZ) {
        mX = pX;
        mY = pY;
        mZ = pZ;
    }

    public VgPosition(VgPosition pOther) {
        this(pOther.mX, pOther.mY, pOther.mZ);
    }

    public static long getCPtr(VgPosition pPosition) {
        // Gives the object's identity hash, not a native address as a SWIG-generated getCPtr does;
        // null still gives 0.
        return pPosition == null ? 0 : System.identityHashCode(pPosition);
    }

    public double getMXOrLongitude() { return mX; }
    public void setMXOrLongitude(double pValue) { mX = pValue; }
    public double getMYOrLatitude() { return mY; }
    public void setMYOrLatitude(double pValue) { mY = pValue; }
    public double getMZOrAltitude() { return mZ; }
    public void setMZOrAltitude(double pValue) { mZ = pValue; }

    @Override
    public String toString() {
        return "(" + mX + ", " + mY + ", " + mZ + ")";
    }
}
