// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not
// served): a plain Service with the callbacks the app overrides; nothing connects to Google, so
// they run only when a caller (or a test) hands a message in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
