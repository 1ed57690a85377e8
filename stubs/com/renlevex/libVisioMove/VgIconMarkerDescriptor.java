// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;


public class VgIconMarkerDescriptor extends VgMarkerDescriptor {
    private VgITextureRefPtr mIcon = new VgITextureRefPtr();
    private float mScale = 1.0f;

    public static VgMarkerDescriptorRefPtr create() {
        return new VgMarkerDescriptorRefPtr(new VgIconMarkerDescriptor());
    }

    public VgITextureRefPtr getMIcon() { return mIcon; }
    public void setMIcon(VgITextureRefPtr pIcon) { mIcon = pIcon == null ? new VgITextureRefPtr() : pIcon; }
    public float getMScale() { return mScale; }
    public void setMScale(float pScale) { mScale = pScale; }
}
