// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;

/** A running animation: it drives the channels of the geometry it is set on, by wall clock. */
public class VgAnimation {
    final float mDuration;
    final boolean mLoop;
    final LinkedHashMap<String, VgFunctorDescriptor> mFunctors;
    private long mStartNanos = -1;

    VgAnimation(VgAnimationDescriptor pDescriptor) {
        mDuration = pDescriptor.mDuration;
        mLoop = VgLoopModes.getMscLoop().equals(pDescriptor.mLoopMode);
        mFunctors = new LinkedHashMap<String, VgFunctorDescriptor>(pDescriptor.mFunctorDescriptors.mItems);
    }

    public void start() { mStartNanos = System.nanoTime(); }
    public void stop() { mStartNanos = -1; }

    public boolean isPlaying() {
        return mStartNanos >= 0 && (mLoop || elapsed() < mDuration);
    }

    private double elapsed() { return (System.nanoTime() - mStartNanos) / 1e9; }

    /** The value of a channel now, or null when the animation does not drive it or has not started. */
    double[] valueOf(String pChannel) {
        VgFunctorDescriptor lFunctor = mFunctors.get(pChannel);
        if (lFunctor == null || mStartNanos < 0) return null;
        double lTime = elapsed();
        if (mLoop && mDuration > 0) lTime = lTime % mDuration;
        return lFunctor.valueAt(Math.min(lTime, mDuration), mDuration);
    }

    /** False once a non-looping animation has ended. */
    boolean update(double pTime) { return isPlaying(); }
}
