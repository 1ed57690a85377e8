// Stand-in for the Instaply chat SDK's com.instaply.sdk.io.InstaplyAuthenticationExpiredCallback
// (not on Maven Central).
package com.instaply.sdk.io;

public interface InstaplyAuthenticationExpiredCallback {
    void onDisconnect();
}
