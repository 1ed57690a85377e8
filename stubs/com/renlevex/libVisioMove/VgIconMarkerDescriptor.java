// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgIconMarkerDescriptor extends VgMarkerDescriptor {
    private VgITextureRefPtr mIcon = new VgITextureRefPtr();

    public static VgMarkerDescriptorRefPtr create() {
        return new VgMarkerDescriptorRefPtr(new VgIconMarkerDescriptor());
    }

    public VgITextureRefPtr getMIcon() { return mIcon; }
    public void setMIcon(VgITextureRefPtr pIcon) { mIcon = pIcon == null ? new VgITextureRefPtr() : pIcon; }
}
