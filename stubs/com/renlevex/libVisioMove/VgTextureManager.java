// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgTextureManager {
    /** A texture from an encoded image; invalid when the buffer is empty. */
    public VgITextureRefPtr createTexture(VgBinaryBufferConstRefPtr pBuffer) {
        if (pBuffer == null || !pBuffer.isValid() || pBuffer.get().mData.length == 0) return new VgITextureRefPtr();
        return new VgITextureRefPtr(new VgITexture(pBuffer.get().mData));
    }
}
