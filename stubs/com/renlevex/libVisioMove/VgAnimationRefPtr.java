// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgAnimationRefPtr {
    private final VgAnimation mAnimation;

    VgAnimationRefPtr(VgAnimation pAnimation) {
        mAnimation = pAnimation;
    }

    public boolean isValid() { return mAnimation != null; }
    public VgAnimation get() { return mAnimation; }
    public void start() { mAnimation.start(); }
    public void stop() { mAnimation.stop(); }
    public boolean isPlaying() { return mAnimation.isPlaying(); }
}
