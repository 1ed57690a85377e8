// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptorRefPtr {
    private final VgSinusoidalVectorOffsetFunctorDescriptor mDescriptor;

    VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(VgSinusoidalVectorOffsetFunctorDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public VgSinusoidalVectorOffsetFunctorDescriptor get() { return mDescriptor; }
    public void setMStartPhase(double pValue) { mDescriptor.mStartPhase = pValue; }
    public void setMEndPhase(double pValue) { mDescriptor.mEndPhase = pValue; }
    public void setMBaseVector(float[] pValue) { mDescriptor.mBaseVector = pValue.clone(); }
    public void setMVector(float[] pValue) { mDescriptor.mVector = pValue.clone(); }
}
