// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgBinaryBufferConstRefPtr {
    private VgBinaryBuffer mBuffer;

    public VgBinaryBufferConstRefPtr() {
    }

    public boolean isValid() { return mBuffer != null && mBuffer.mData != null; }
    public VgBinaryBuffer get() { return mBuffer; }
    public void set(VgBinaryBuffer pBuffer) { mBuffer = pBuffer; }
}
