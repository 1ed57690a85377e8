// Stand-in for the Gigya Android SDK's com.gigya.socialize.android.event.GSSocializeEventListener
// (not on Maven Central): told of logins, logouts and connections made through GSAPI.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSSocializeEventListener {
    void onLogin(String provider, GSObject user, Object userContext);

    void onLogout(Object userContext);

    void onConnectionAdded(String provider, GSObject user, Object userContext);

    void onConnectionRemoved(String provider, Object userContext);
}
