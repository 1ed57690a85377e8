// Stand-in for the Gigya Android SDK's com.gigya.socialize.GSResponseListener (not on Maven Central).
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object userContext);
}
