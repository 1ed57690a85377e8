// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgAnimationChannels {
    public static String getMscPositionChannel() { return "position"; }
    public static String getMscLocalScaleChannel() { return "localScale"; }
}
