// Stand-in, for local runs and tests, for Play services' com.google.android.gms.gcm.GoogleCloudMessaging.
// Written from the app's calls, not from Play services' source.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/** The device's registration id: made once per process. */
public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private final String registrationId = UUID.randomUUID().toString();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /** Throws IOException where the real service is out of reach; the stand-in always answers. */
    public String register(String... senderIds) throws IOException {
        return registrationId;
    }
}
