// Stand-in, for local runs and tests, for Firebase's com.google.firebase.iid.FirebaseInstanceId.
// Written from the app's calls, not from Firebase's source.
package com.google.firebase.iid;

import java.util.UUID;

/** The device's push token: made once per process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
