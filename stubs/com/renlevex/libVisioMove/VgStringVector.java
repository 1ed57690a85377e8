// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgStringVector {
    final ArrayList<String> mItems = new ArrayList<String>();

    public void add(String pValue) { mItems.add(pValue); }
    public String get(int pIndex) { return mItems.get(pIndex); }
    public long size() { return mItems.size(); }
    public boolean isEmpty() { return mItems.isEmpty(); }
    public void clear() { mItems.clear(); }
}
