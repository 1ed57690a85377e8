// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgVectorInterpolationFunctorDescriptorRefPtr {
    private final VgVectorInterpolationFunctorDescriptor mDescriptor;

    VgVectorInterpolationFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public VgVectorInterpolationFunctorDescriptor get() { return mDescriptor; }
    public void setMStartTime(float pValue) { mDescriptor.mStartTime = pValue; }
    public void setMEndTime(float pValue) { mDescriptor.mEndTime = pValue; }
    public void setMStartPosition(VgPosition pValue) { mDescriptor.mStartPosition = new VgPosition(pValue); }
    public void setMEndPosition(VgPosition pValue) { mDescriptor.mEndPosition = new VgPosition(pValue); }
    public void setMCubic(boolean pValue) { mDescriptor.mCubic = pValue; }
}
