// Stand-in for Firebase Instance ID: this install's id, a random UUID made once per process; no server.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    private FirebaseInstanceId() {
    }

    public String getToken() {
        return token;
    }
}
