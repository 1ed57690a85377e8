// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** base + vector * sin(phase), the phase going from start to end over the animation. */
public class VgSinusoidalVectorOffsetFunctorDescriptor extends VgFunctorDescriptor {
    double mStartPhase;
    double mEndPhase;
    float[] mBaseVector = {0, 0, 0};
    float[] mVector = {0, 0, 0};

    VgSinusoidalVectorOffsetFunctorDescriptor() {
    }

    public static VgSinusoidalVectorOffsetFunctorDescriptorRefPtr create() {
        return new VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(new VgSinusoidalVectorOffsetFunctorDescriptor());
    }

    @Override
    double[] valueAt(double pTime, double pDuration) {
        double lRatio = pDuration <= 0 ? 1 : Math.min(1, pTime / pDuration);
        double lSin = Math.sin(mStartPhase + (mEndPhase - mStartPhase) * lRatio);
        double[] lValue = new double[3];
        for (int i = 0; i < 3; i++) lValue[i] = mBaseVector[i] + mVector[i] * lSin;
        return lValue;
    }
}
