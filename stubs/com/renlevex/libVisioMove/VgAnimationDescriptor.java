// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgAnimationDescriptor {
    float mDuration;
    String mLoopMode = VgLoopModes.getMscNone();
    final VgFunctorDescriptorMap mFunctorDescriptors = new VgFunctorDescriptorMap();

    VgAnimationDescriptor() {
    }

    public static VgAnimationDescriptorRefPtr create() {
        return new VgAnimationDescriptorRefPtr(new VgAnimationDescriptor());
    }
}
