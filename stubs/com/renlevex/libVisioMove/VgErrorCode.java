// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public final class VgErrorCode {
    public static final VgErrorCode eSuccess = new VgErrorCode("eSuccess", 0);
    public static final VgErrorCode eFileNotFound = new VgErrorCode("eFileNotFound", 1);
    public static final VgErrorCode eInvalidConfiguration = new VgErrorCode("eInvalidConfiguration", 2);
    public static final VgErrorCode eInvalidLicense = new VgErrorCode("eInvalidLicense", 3);
    public static final VgErrorCode eInvalidSecret = new VgErrorCode("eInvalidSecret", 4);
    private final String mName;
    private final int mValue;

    private VgErrorCode(String pName, int pValue) {
        mName = pName;
        mValue = pValue;
    }

    public int swigValue() { return mValue; }

    @Override
    public String toString() { return mName; }
}
