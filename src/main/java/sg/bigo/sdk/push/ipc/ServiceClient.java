/*
 * Sends push events and upstream messages from this process to listeners in another process over
 * binder, and keeps the callback keys those listeners must carry. addCallback records a key and
 * registers it at once when the listener is alive. onBind is invoked when ReceiveMessageBinder
 * receives a new listener and replays every recorded key onto it, so keys added before binding are
 * not lost. dispatchMessage picks the binder method by the event's concrete class. When the binder
 * is dead or the call throws, it falls back to a broadcast for events that shouldQueueMessage
 * accepts. Upstream messages have no fallback and are dropped with a log entry.
 */
package sg.bigo.sdk.push.ipc;

import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.ReceiveMessageListener;
import sg.bigo.sdk.push.SendMessageListener;
import sg.bigo.sdk.push.callback.CallbackKey;
import sg.bigo.sdk.push.callback.FinishMessage;
import sg.bigo.sdk.push.callback.MessageCollection;
import sg.bigo.sdk.push.callback.PushEvent;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.upstream.UpstreamMessage;

class ServiceClient implements ReceiveMessageBinder.ServiceBindCallback {
    /**
     * Registered callback keys, replayed to every newly bound listener.
     */
    private List<CallbackKey> pendingCallbacks = new ArrayList<>();

    /**
     * A null listener and a dead process both count as not alive.
     */
    private boolean isBinderAlive(ReceiveMessageListener baseSdkMessageReceiver) {
        return null != baseSdkMessageReceiver
                && baseSdkMessageReceiver.asBinder().isBinderAlive();
    }

    /**
     * Records the callback key and registers it on the listener when its binder is alive.
     */
    synchronized void addCallback(CallbackKey key, ReceiveMessageListener baseSdkMessageReceiver)
            throws RemoteException {
        // contains is checked before add, so an equal key is stored once and onBind replays it
        // once per bind.
        if (!pendingCallbacks.contains(key)) {
            pendingCallbacks.add(key);
        }

        // The key is kept even when this check fails, so the next onBind registers it; a
        // RemoteException from the registration reaches the caller after the key is recorded.
        if (isBinderAlive(baseSdkMessageReceiver)) {
            baseSdkMessageReceiver.registerMessageCallback(key.getType(), key.getSubType());
        }
    }

    @Override
    public synchronized void onBind(ReceiveMessageListener binder) {
        if (null == binder) {
            return;
        }

        // The try wraps the whole loop, so the first failed registration ends the replay and the
        // remaining keys wait for the next bind.
        try {
            for (CallbackKey key : pendingCallbacks) {
                PushSdk.logDebug("bigo-push", "ServiceClient onListenerBind:" + key);
                binder.registerMessageCallback(key.getType(), key.getSubType());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatch specified message to push client via aidl. If the binder is dead or the call fails,
     * eligible messages are delivered via broadcast instead.
     */
    void dispatchMessage(@NonNull PushEvent msg,
            ReceiveMessageListener baseSdkMessageReceiver) {
        // The dead-binder case here and the failed call below apply the same broadcast test, so an
        // accepted event is broadcast in either case.
        if (!isBinderAlive(baseSdkMessageReceiver)) {
            PushSdk.logError("bigo-push", "receiveMessage binder is not alive. check send broadcast");
            if (shouldQueueMessage(PushSdk.isUiProcess(), msg)) {
                sendBroadcastFallback(msg);
            }
            return;
        }

        // An event of any other class matches no branch and is neither sent nor broadcast.
        try {
            if (msg instanceof PushMessage) {
                PushMessage dataMessage = (PushMessage) msg;
                baseSdkMessageReceiver.onMessageReceived(dataMessage.getTimestamp(),
                        dataMessage.getPushType(), dataMessage.getType(), dataMessage.getSubType(),
                        dataMessage.getMsgId(), dataMessage.getContent(),
                        dataMessage.getBundle(), dataMessage.getBody(),
                        dataMessage.getEncodedContent(), dataMessage.getEncodedExtra());
            } else if (msg instanceof MessageCollection) {
                MessageCollection arrayMessage = (MessageCollection) msg;
                baseSdkMessageReceiver.onMessagesReceived(arrayMessage.getTimestamp(),
                        arrayMessage.getPushType(), arrayMessage.getType(), arrayMessage.getSubType(),
                        arrayMessage.getSeqIds(), arrayMessage.getPayloads(),
                        arrayMessage.getAuthorType());
            } else if (msg instanceof FinishMessage) {
                FinishMessage finishMessage = (FinishMessage) msg;
                baseSdkMessageReceiver.onReceiveFlag(finishMessage.getTimestamp(),
                        finishMessage.getPushType(), finishMessage.isFinished());
            }
        } catch (RemoteException e) {
            PushSdk.logError("bigo-push", "send message via aidl exception. isUiProcess=" + PushSdk.isUiProcess());
            if (shouldQueueMessage(PushSdk.isUiProcess(), msg)) {
                sendBroadcastFallback(msg);
            }
        }
    }

    void sendUpstream(@NonNull UpstreamMessage msg, SendMessageListener listener) {
        // Upstream messages have no broadcast fallback; with a dead listener the message is
        // dropped.
        if (!isBinderAlive(listener)) {
            PushSdk.logError("bigo-push", "sendUpstream binder is not alive.");
            return;
        }

        try {
            listener.sendUpstream(msg.getPushType(), msg.getType(), msg.getSubType(),
                    msg.getMsgId(), msg.getContent(), msg.getSendMode(), msg.getExtra());
        } catch (RemoteException e) {
            // The exception is only logged, and the message is not retried.
            PushSdk.logError("bigo-push", "send upstream message via aidl exception. isUiProcess=" + PushSdk.isUiProcess());
        }
    }

    private boolean isBinderAlive(SendMessageListener sendMsgListener) {
        return null != sendMsgListener && sendMsgListener.asBinder().isBinderAlive();
    }

    /**
     * Only a non-UI process with type 0 qualifies. For example, type 0 off the UI process
     * gives true, while type 1, or any message on the UI process, gives false.
     */
    private static boolean shouldQueueMessage(boolean isUiProcess, @NonNull PushEvent msg) {
        return !isUiProcess && msg.getType() == 0;
    }

    /**
     * Chooses the PushBroadcaster method by concrete class, in the same order as dispatchMessage;
     * any other class is ignored.
     */
    private static void sendBroadcastFallback(@NonNull PushEvent msg) {
        Log.v("bigo-push", "sendBroadcast, msg=" + msg);
        if (msg instanceof PushMessage) {
            PushBroadcaster.broadcastDataMessage((PushMessage) msg);
        } else if (msg instanceof MessageCollection) {
            PushBroadcaster.broadcastDataArrayMessage((MessageCollection) msg);
        } else if (msg instanceof FinishMessage) {
            PushBroadcaster.broadcastFinishMessage((FinishMessage) msg);
        }
    }
}
