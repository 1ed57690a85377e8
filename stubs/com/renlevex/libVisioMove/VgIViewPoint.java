// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** Where the camera stands: the point under it (longitude, latitude), its altitude, pitch and heading. */
public class VgIViewPoint {
    private VgPosition mPosition = new VgPosition();
    private double mPitch = -90;
    private double mHeading;

    public VgIViewPoint() {
    }

    VgIViewPoint(VgIViewPoint pOther) {
        mPosition = new VgPosition(pOther.mPosition);
        mPitch = pOther.mPitch;
        mHeading = pOther.mHeading;
    }

    public VgPosition getMPosition() { return mPosition; }
    public void setMPosition(VgPosition pPosition) { mPosition = new VgPosition(pPosition); }
    public double getMPitch() { return mPitch; }
    public void setMPitch(double pPitch) { mPitch = pPitch; }
    public double getMHeading() { return mHeading; }
    public void setMHeading(double pHeading) { mHeading = pHeading; }
}
