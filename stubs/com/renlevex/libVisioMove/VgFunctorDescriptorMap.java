// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;

public class VgFunctorDescriptorMap {
    final LinkedHashMap<String, VgFunctorDescriptor> mItems = new LinkedHashMap<String, VgFunctorDescriptor>();

    public void set(String pChannel, VgFunctorDescriptorRefPtr pDescriptor) { mItems.put(pChannel, pDescriptor.get()); }
}
