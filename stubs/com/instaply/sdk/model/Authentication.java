// Stand-in for the Instaply chat SDK's com.instaply.sdk.model.Authentication (not on Maven
// Central): the signed credentials of one customer of one business.
package com.instaply.sdk.model;

public class Authentication {

    final String apiKey;
    final String nonce;
    final String digest;
    final String customerId;
    final String businessId;

    public Authentication(String apiKey, String nonce, String digest, String customerId, String businessId, String userName) {
        this.apiKey = apiKey;
        this.nonce = nonce;
        this.digest = digest;
        this.customerId = customerId;
        this.businessId = businessId;
    }

    /** The digest, when every credential is there; else null. */
    public String token() {
        if (isEmpty(apiKey) || isEmpty(nonce) || isEmpty(digest) || isEmpty(customerId) || isEmpty(businessId))
            return null;
        return digest;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
