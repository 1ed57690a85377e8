// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** An image the engine can show; it keeps the encoded bytes it was made from. */
public class VgITexture {
    final byte[] mData;

    VgITexture(byte[] pData) {
        mData = pData;
    }

    public long getSize() { return mData.length; }
}
