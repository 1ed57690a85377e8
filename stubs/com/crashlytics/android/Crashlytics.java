// Stand-in for the Crashlytics SDK's com.crashlytics.android.Crashlytics (crash reports, not on
// Maven Central): reports nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
