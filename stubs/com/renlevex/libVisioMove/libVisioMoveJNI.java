// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.HashMap;

/** The engine's entry points for the manipulators: boundaries kept per manipulator handle. */
public class libVisioMoveJNI {
    private static final HashMap<Long, VgPosition[]> sBoundaries = new HashMap<Long, VgPosition[]>();

    public static long Vg2DManipulator_SWIGUpcast(long pCPtr) {
        return pCPtr;
    }

    public static String Vg2DManipulator_getType(long pCPtr, Vg2DManipulator pSelf) {
        return "2D";
    }

    /**
     * Uses the Java pMin and pMax objects and ignores pMinPtr and pMaxPtr, whereas SWIG-generated
     * native code works through those pointers.
     */
    public static synchronized boolean Vg2DManipulator_getBoundaries(long pCPtr, Vg2DManipulator pSelf, long pMinPtr, VgPosition pMin, long pMaxPtr, VgPosition pMax) {
        VgPosition[] lBoundaries = sBoundaries.get(pCPtr);
        if (lBoundaries == null || pMin == null || pMax == null) return false;
        copy(lBoundaries[0], pMin);
        copy(lBoundaries[1], pMax);
        return true;
    }

    public static synchronized boolean Vg2DManipulator_setBoundaries(long pCPtr, Vg2DManipulator pSelf, long pMinPtr, VgPosition pMin, long pMaxPtr, VgPosition pMax) {
        if (pCPtr == 0 || pMin == null || pMax == null) return false;
        sBoundaries.put(pCPtr, new VgPosition[] { new VgPosition(pMin), new VgPosition(pMax) });
        return true;
    }

    private static void copy(VgPosition pFrom, VgPosition pTo) {
        pTo.setMXOrLongitude(pFrom.getMXOrLongitude());
        pTo.setMYOrLatitude(pFrom.getMYOrLatitude());
        pTo.setMZOrAltitude(pFrom.getMZOrAltitude());
    }
}
