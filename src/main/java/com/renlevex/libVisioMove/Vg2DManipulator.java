/*
 * Java handle for a native two-dimensional manipulator whose work is done through libVisioMoveJNI
 * calls. The object keeps its own native pointer and also hands an upcast pointer to
 * VgManipulator, so one native object is seen under both types. Each method forwards swigCPtr and
 * this to the native side.
 */
package com.renlevex.libVisioMove;

public class Vg2DManipulator extends VgManipulator {
  private long swigCPtr;

  protected Vg2DManipulator(long cPtr, boolean cMemoryOwn) {
    super(libVisioMoveJNI.Vg2DManipulator_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Vg2DManipulator obj) {
    // A null wrapper maps to 0, so callers can pass null through to the native calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected synchronized void delete() {
    // Calls the superclass delete only while this wrapper holds a nonzero pointer; this class
    // never resets swigCPtr itself.
    if (swigCPtr != 0) {
      super.delete();
    }
  }

  public String getType() {
    return libVisioMoveJNI.Vg2DManipulator_getType(swigCPtr, this);
  }

  public boolean getBoundaries(VgPosition pMinimumPosition, VgPosition pMaximumPosition) {
    // Each position is passed both as its native pointer (0 when null) and as the Java object, and
    // the boolean comes straight from the native call.
    return libVisioMoveJNI.Vg2DManipulator_getBoundaries(swigCPtr, this, VgPosition.getCPtr(pMinimumPosition), pMinimumPosition, VgPosition.getCPtr(pMaximumPosition), pMaximumPosition);
  }

  public boolean setBoundaries(VgPosition pMinimumPosition, VgPosition pMaximumPosition) {
    return libVisioMoveJNI.Vg2DManipulator_setBoundaries(swigCPtr, this, VgPosition.getCPtr(pMinimumPosition), pMinimumPosition, VgPosition.getCPtr(pMaximumPosition), pMaximumPosition);
  }

}
