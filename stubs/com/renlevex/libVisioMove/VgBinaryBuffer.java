// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgBinaryBuffer {
    final byte[] mData;

    public VgBinaryBuffer(byte[] pData, boolean pCopy) {
        mData = pCopy && pData != null ? pData.clone() : pData;
    }

    public long getSize() { return mData == null ? 0 : mData.length; }
}
