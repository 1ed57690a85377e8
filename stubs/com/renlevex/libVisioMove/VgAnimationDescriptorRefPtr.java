// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgAnimationDescriptorRefPtr {
    private final VgAnimationDescriptor mDescriptor;

    VgAnimationDescriptorRefPtr(VgAnimationDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public VgAnimationDescriptor get() { return mDescriptor; }
    public void setMDuration(float pValue) { mDescriptor.mDuration = pValue; }
    public void setMLoopMode(String pValue) { mDescriptor.mLoopMode = pValue; }
    public VgFunctorDescriptorMap getMFunctorDescriptors() { return mDescriptor.mFunctorDescriptors; }
}
