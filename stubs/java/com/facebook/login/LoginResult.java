// Stand-in, for local runs and tests, for the Facebook SDK's com.facebook.login.LoginResult.
// Written from the app's calls, not from the SDK's source.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
