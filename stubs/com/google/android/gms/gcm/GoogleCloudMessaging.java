// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm), which no registry
// serves: register() returns a registration id made here (from a UUID), the same one on every
// call; nothing is sent.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (registrationId == null) {
            registrationId = "local-" + UUID.randomUUID();
        }
        return registrationId;
    }
}
