// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgLinkDescriptorRefPtr {
    private final VgLinkDescriptor mDescriptor;

    VgLinkDescriptorRefPtr(VgLinkDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public boolean isValid() { return mDescriptor != null; }
    public VgLinkDescriptor get() { return mDescriptor; }
}
