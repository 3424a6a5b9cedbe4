/*
 * Receives Firebase Cloud Messaging callbacks for the SDK. onMessageReceived makes sure the SDK
 * has an application context and copies a non-empty data map into a Bundle for FcmChannel; an
 * empty map is reported as error 101. A message carrying a notification is also reported as 104.
 * onNewToken forwards the new token to the stats reporter, and the send callbacks only log.
 */
package sg.bigo.sdk.push.fcm;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.SendException;

import java.util.Map;

import sg.bigo.sdk.push.PushSdk;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d("bigo-push", "[channel] >> MyFirebaseMessagingService#onMessageReceived From: " + remoteMessage.getFrom());
            // The context is filled only when unset, so a context set earlier elsewhere is kept.
            if (PushSdk.getAppContext() == null) {
                PushSdk.setAppContext(getApplicationContext());
            }

            if (remoteMessage.getData().size() > 0) {
                PushSdk.logInfo("bigo-push", "[channel] >> MyFirebaseMessagingService#onMessageReceived Message data id: " + remoteMessage.getMessageId() +
                        ",priority: " + remoteMessage.getPriority() + ", payload: " + remoteMessage.getData());

                Map<String, String> data = remoteMessage.getData();
                Bundle bundle = new Bundle();
                // Each data entry becomes a string extra under the same key, so FcmChannel's
                // parser reads version and msg straight from the FCM payload keys.
                for (Map.Entry<String, String> entry : data.entrySet()) {
                  bundle.putString(entry.getKey(), entry.getValue());
                }
                FcmChannel.onReceiveMessage(null, bundle);
            } else {
                PushSdk.reportError(101, "fcm message data is empty");
            }

            // Checked separately from the data branch, so a message with both data and a
            // notification is delivered and also reported as 104.
            if (remoteMessage.getNotification() != null) {
                PushSdk.reportError(104, "fcm message has notification.");
                PushSdk.logInfo("bigo-push", "[channel] >> MyFirebaseMessagingService#onMessageReceived Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }catch (Exception e) {
            // Any exception during handling is logged and swallowed here instead of leaving the
            // callback.
            PushSdk.logError("bigo-push", "[channel] >> MyFirebaseMessagingService#onMessageReceived Failed to receive message:" + e);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        PushSdk.logDebug("bigo-push", "[channel] >> MyFirebaseMessagingService#onMessageSent Fcm onMessageSent msgId=" + msgId);
    }

    @Override
    public void onNewToken(String token) {
        PushSdk.logInfo("bigo-push", "[channel] >> MyFirebaseMessagingService#onNewToken Refreshed token: " + token);
        PushSdk.getStatsReporter().onNewToken(token, 1);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        int errorCode = 0;
        // Only a SendException carries a code; a null or any other exception is logged with code
        // 0.
        if (e != null && e instanceof SendException) {
            errorCode = ((SendException)e).getErrorCode();
        }
        long id;
        try {
            // Long.valueOf throws NumberFormatException for a null or non-numeric msgId, which is
            // logged on its own and ends the callback early.
            id = Long.valueOf(msgId);
        }
        catch (NumberFormatException ex) {
            PushSdk.logError("bigo-push", "[channel] >> MyFirebaseMessagingService#onSendError fcm msgId invalid. msgId=" + msgId);
            return;
        }

        PushSdk.logError("bigo-push", "[channel] >> MyFirebaseMessagingService#onSendError, channelMsgId=" + id + ", errorCode=" + errorCode);
    }
}
