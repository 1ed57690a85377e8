// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** A link between two points of two layers, such as the way between two floors. */
public class VgLinkDescriptor {
    VgLinkDescriptor() {
    }
}
