// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgFunctorDescriptorRefPtr {
    private VgFunctorDescriptor mDescriptor;

    public VgFunctorDescriptorRefPtr(VgFunctorDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public boolean isValid() { return mDescriptor != null; }
    public VgFunctorDescriptor get() { return mDescriptor; }
}
