// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;

public class VgIModuleManager {
    final LinkedHashMap<String, VgIModule> mModules = new LinkedHashMap<String, VgIModule>();

    /** Null for a module that the loaded map does not have. */
    public VgIModule queryModule(String pName) { return mModules.get(pName); }
}
