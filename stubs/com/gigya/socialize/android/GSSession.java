// Stand-in for the Gigya Android SDK's com.gigya.socialize.android.GSSession (not on Maven Central):
// the token and secret of a login. A new GSSession() holds empty ones and is not valid.
package com.gigya.socialize.android;

public class GSSession {

    private final String token;
    private final String secret;

    public GSSession() {
        this("", "");
    }

    GSSession(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /**
     * Here valid only while GSAPI still holds it, not by expiry.
     */
    public boolean isValid() {
        return !token.isEmpty() && GSAPI.getInstance().isOpen(this);
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
