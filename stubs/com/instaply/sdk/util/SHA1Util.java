// Stand-in for the Instaply chat SDK's com.instaply.sdk.util.SHA1Util (not on Maven Central): the
// SHA-1 of a text's UTF-8 bytes, in lower-case hexadecimal.
package com.instaply.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
