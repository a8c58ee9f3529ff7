// Stand-in for Firebase's instance ID (Google's push service can't be reached here): only the members the app calls.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token of this install. */
    public String getToken() {
        return token;
    }
}
