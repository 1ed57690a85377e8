// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgIModule {
    final String mName;

    VgIModule(String pName) {
        mName = pName;
    }

    public String getName() { return mName; }
}
