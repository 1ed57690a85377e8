// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgLicenseManager {
    public String getVersion() { return "stand-in 1.0"; }
}
