// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgMarkerDescriptorRefPtr {
    private VgMarkerDescriptor mDescriptor;

    public VgMarkerDescriptorRefPtr() {
    }

    public VgMarkerDescriptorRefPtr(VgMarkerDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public boolean isValid() { return mDescriptor != null; }
    public VgMarkerDescriptor get() { return mDescriptor; }
    public void set(VgMarkerDescriptor pDescriptor) { mDescriptor = pDescriptor; }
}
