// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (install tracking, not on Maven
// Central): tracks nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

    public static void setAppsFlyerKey(String key) {
    }

    public static void sendTracking(Context context) {
    }
}
