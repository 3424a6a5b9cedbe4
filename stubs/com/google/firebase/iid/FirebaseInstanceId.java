// Stand-in for Firebase's FirebaseInstanceId (no Firebase app or Google services here): tokens
// are never fetched from Google, so getToken fails as it does on a device without Play services.
package com.google.firebase.iid;

import java.io.IOException;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken(String senderId, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public void deleteInstanceId() throws IOException {
    }
}
