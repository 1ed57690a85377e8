// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public final class VgManeuverType {
    public static final VgManeuverType eVgManeuverTypeUnknown = new VgManeuverType("eVgManeuverTypeUnknown", 0);
    public static final VgManeuverType eVgManeuverTypeStart = new VgManeuverType("eVgManeuverTypeStart", 1);
    public static final VgManeuverType eVgManeuverTypeEnd = new VgManeuverType("eVgManeuverTypeEnd", 2);
    public static final VgManeuverType eVgManeuverTypeGoStraight = new VgManeuverType("eVgManeuverTypeGoStraight", 3);
    public static final VgManeuverType eVgManeuverTypeTurnGentleLeft = new VgManeuverType("eVgManeuverTypeTurnGentleLeft", 4);
    public static final VgManeuverType eVgManeuverTypeTurnGentleRight = new VgManeuverType("eVgManeuverTypeTurnGentleRight", 5);
    public static final VgManeuverType eVgManeuverTypeTurnLeft = new VgManeuverType("eVgManeuverTypeTurnLeft", 6);
    public static final VgManeuverType eVgManeuverTypeTurnRight = new VgManeuverType("eVgManeuverTypeTurnRight", 7);
    public static final VgManeuverType eVgManeuverTypeTurnSharpLeft = new VgManeuverType("eVgManeuverTypeTurnSharpLeft", 8);
    public static final VgManeuverType eVgManeuverTypeTurnSharpRight = new VgManeuverType("eVgManeuverTypeTurnSharpRight", 9);
    public static final VgManeuverType eVgManeuverTypeUTurnLeft = new VgManeuverType("eVgManeuverTypeUTurnLeft", 10);
    public static final VgManeuverType eVgManeuverTypeUTurnRight = new VgManeuverType("eVgManeuverTypeUTurnRight", 11);
    public static final VgManeuverType eVgManeuverTypeGoUp = new VgManeuverType("eVgManeuverTypeGoUp", 12);
    public static final VgManeuverType eVgManeuverTypeGoDown = new VgManeuverType("eVgManeuverTypeGoDown", 13);
    public static final VgManeuverType eVgManeuverTypeChangeModality = new VgManeuverType("eVgManeuverTypeChangeModality", 14);
    public static final VgManeuverType eVgManeuverTypeChangeLayer = new VgManeuverType("eVgManeuverTypeChangeLayer", 15);
    public static final VgManeuverType eVgManeuverTypeMax = new VgManeuverType("eVgManeuverTypeMax", 16);
    private final String mName;
    private final int mValue;

    private VgManeuverType(String pName, int pValue) {
        mName = pName;
        mValue = pValue;
    }

    public int swigValue() { return mValue; }

    @Override
    public String toString() { return mName; }
}
