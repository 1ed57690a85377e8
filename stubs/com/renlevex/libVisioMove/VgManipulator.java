// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** Base of the camera manipulators: the handle of the engine object it stands for. */
public class VgManipulator {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected VgManipulator(long pCPtr, boolean pCMemoryOwn) {
        swigCMemOwn = pCMemoryOwn;
        swigCPtr = pCPtr;
    }

    protected synchronized void delete() {
        // Only zeroes the handle and ignores swigCMemOwn, while a SWIG-generated delete also frees
        // the native object it owns.
        swigCPtr = 0;
    }
}
