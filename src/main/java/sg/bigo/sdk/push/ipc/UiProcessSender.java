/*
 * Holds this process's side of the binder link to another process: it records callback keys and
 * forwards them, forwards single push messages, and sends upstream acknowledgements. Each call
 * first checks that remoteCallback exists and that its process is alive. If the check fails,
 * sendMessage and sendAck log and return with no broadcast fallback, and registerMessageCallback
 * only records the key. Keys recorded in pendingMessages stay even when forwarding is skipped.
 */
package sg.bigo.sdk.push.ipc;

import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.push.ReceiveMessageBinder;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.SendMessageBinderInterface;
import sg.bigo.sdk.push.callback.CallbackKey;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.upstream.UpstreamResult;

class UiProcessSender {

    private SendMessageBinderInterface uiService;
    /**
     * Callback keys registered so far, each added at most once after a contains check.
     */
    private List<CallbackKey> pendingMessages = new ArrayList<>();
    private ReceiveMessageBinder remoteCallback;

    /**
     * Records the callback key and forwards the registration when the remote binder is alive.
     */
    synchronized void registerMessageCallback(CallbackKey key) throws RemoteException {
        if (!pendingMessages.contains(key)) {
            pendingMessages.add(key);
        }

        // A RemoteException from the forwarded registration propagates to the caller after the key
        // has been recorded.
        if (isRemoteAlive()) {
            Log.d("bigo-push", "UIClient registerMessageCallback:" + key);
            remoteCallback.registerMessageCallback(key.getType(), key.getSubType());
        }
    }

    void sendMessage(@NonNull PushMessage msg) {
        if (!isRemoteAlive()) {
            PushSdk.logError("bigo-push", "sendMessageOtherProcess binder is not alive. do not send broadcast");
            return;
        }

        PushSdk.logDebug("bigo-push", "sendMessageOtherProcess ui: msg=" + msg);
        try {
            // The message fields are passed flat, and the receiving onMessageReceived rebuilds a
            // PushMessage from them.
            remoteCallback.onMessageReceived(msg.getTimestamp(), msg.getPushType(), msg.getType(),
                    msg.getSubType(), msg.getMsgId(), msg.getContent(), msg.getBundle(), msg.getBody(),
                    msg.getEncodedContent(), msg.getEncodedExtra());
        } catch (RemoteException e) {
            PushSdk.logError("bigo-push", "sendMessageOtherProcess via aidl exception. isUiProcess=" + PushSdk.isUiProcess());
        }
    }

    void sendAck(@NonNull UpstreamResult result) {
        if (!isRemoteAlive()) {
            PushSdk.logError("bigo-push", "ackUpstream binder is not alive.");
            return;
        }

        PushSdk.logDebug("bigo-push", "ackUpstream ui: ack=" + result);
        try {
            // The UpstreamResult fields are flattened in the same order as the ackUpstream
            // parameters.
            uiService.ackUpstream(result.isSuccess(), result.getErrorCode(), result.getTime(),
                    result.getPushType(), result.getType(), result.getSubType(), result.getMsgId(),
                    result.isLocal());
        } catch (RemoteException e) {
            PushSdk.logError("bigo-push", "ackUpstream via aidl exception. isUiProcess=" + PushSdk.isUiProcess());
        }
    }

    /**
     * A null remote and a dead process both count as not alive.
     */
    private boolean isRemoteAlive() {
        return null != remoteCallback && remoteCallback.asBinder().isBinderAlive();
    }
}
