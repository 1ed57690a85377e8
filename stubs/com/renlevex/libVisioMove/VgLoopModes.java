// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgLoopModes {
    public static String getMscNone() { return "none"; }
    public static String getMscLoop() { return "loop"; }
}
