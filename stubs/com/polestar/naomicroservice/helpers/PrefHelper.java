// Stand-in for Polestar's NAO micro service SDK (com.polestar.naomicroservice): it hands on the alerts that a run or test gives it.
package com.polestar.naomicroservice.helpers;

import android.content.Context;

/** The SDK's settings, kept in its own preferences file. */
public class PrefHelper {
    private static final PrefHelper sInstance = new PrefHelper();
    private Context mContext;

    public static PrefHelper instance() {
        return sInstance;
    }

    public void setActivity(Context context) {
        mContext = context;
    }

    public void put(String key, String value) {
        mContext.getSharedPreferences("naomicroservice", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
