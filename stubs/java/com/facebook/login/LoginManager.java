// Stand-in, for local runs and tests, for the Facebook SDK's com.facebook.login.LoginManager.
// Written from the app's calls, not from the SDK's source.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collection;

/** Keeps who is signed in, for this process. */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Signs in the stand-in's profile: its id is the Java system property stub.facebook.id. */
    public LoginResult logIn(Collection<String> permissions) {
        currentAccessToken = new AccessToken(System.getProperty("stub.facebook.id", "1000001"), permissions);
        return new LoginResult(currentAccessToken);
    }

    public void logOut() {
        currentAccessToken = null;
    }

    public AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }
}
