/*
 * Stand-in for Facebook's AccessToken. Facebook sign-in is a sign-in service and is not rebuilt here:
 * nobody is signed in, so getCurrentAccessToken() answers null unless a test's own call sets a token.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrentAccessToken = token;
    }
}
