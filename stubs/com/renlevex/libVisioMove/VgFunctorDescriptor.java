// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** A value that changes over the time of an animation. */
public abstract class VgFunctorDescriptor {
    VgFunctorDescriptor() {
    }

    /** The value at pTime seconds from the animation's start, over pDuration seconds. */
    abstract double[] valueAt(double pTime, double pDuration);
}
