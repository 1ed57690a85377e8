// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgLineDescriptorRefPtr {
    private final VgLineDescriptor mDescriptor;

    VgLineDescriptorRefPtr(VgLineDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public boolean isValid() { return mDescriptor != null; }
    public VgLineDescriptor get() { return mDescriptor; }
}
