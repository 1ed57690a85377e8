// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgITextureRefPtr {
    private VgITexture mTexture;

    public VgITextureRefPtr() {
    }

    VgITextureRefPtr(VgITexture pTexture) {
        mTexture = pTexture;
    }

    public boolean isValid() { return mTexture != null; }
    public VgITexture get() { return mTexture; }
    public void set(VgITexture pTexture) { mTexture = pTexture; }
}
