/* Stand-in for the Facebook SDK class LoginResult: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.facebook.login;

import com.facebook.AccessToken;

/** The outcome of a successful login. */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
