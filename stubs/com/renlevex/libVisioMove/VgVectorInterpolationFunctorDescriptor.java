// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** From a start position at the start time to an end position at the end time. */
public class VgVectorInterpolationFunctorDescriptor extends VgFunctorDescriptor {
    float mStartTime;
    float mEndTime;
    VgPosition mStartPosition = new VgPosition();
    VgPosition mEndPosition = new VgPosition();
    boolean mCubic;

    VgVectorInterpolationFunctorDescriptor() {
    }

    public static VgVectorInterpolationFunctorDescriptorRefPtr create() {
        return new VgVectorInterpolationFunctorDescriptorRefPtr(new VgVectorInterpolationFunctorDescriptor());
    }

    @Override
    double[] valueAt(double pTime, double pDuration) {
        double lRatio = mEndTime <= mStartTime ? 1 : Math.max(0, Math.min(1, (pTime - mStartTime) / (mEndTime - mStartTime)));
        if (mCubic) lRatio = lRatio * lRatio * (3 - 2 * lRatio);
        return new double[] {
                mStartPosition.getMXOrLongitude() + (mEndPosition.getMXOrLongitude() - mStartPosition.getMXOrLongitude()) * lRatio,
                mStartPosition.getMYOrLatitude() + (mEndPosition.getMYOrLatitude() - mStartPosition.getMYOrLatitude()) * lRatio,
                mStartPosition.getMZOrAltitude() + (mEndPosition.getMZOrAltitude() - mStartPosition.getMZOrAltitude()) * lRatio };
    }
}
