package sg.bigo.sdk.push.ipc;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.ReceiveMessageListener;
import sg.bigo.sdk.push.callback.CallbackKey;
import sg.bigo.sdk.push.callback.FinishMessage;
import sg.bigo.sdk.push.callback.MessageCallback2;
import sg.bigo.sdk.push.callback.MessageCollection;
import sg.bigo.sdk.push.callback.PushEvent;
import sg.bigo.sdk.push.callback.PushMessage;

/**
 * Receives events from the other process over AIDL and passes them to the local MessageCallback2.
 * It also tracks the callback keys the other side registers.
 */
class OtherProcessListener extends ReceiveMessageListener.ReceiveMessageBinder {
    /**
     * When this is null, every incoming event is dropped, but key registration still works.
     */
    @Nullable
    private final MessageCallback2 listener;
    /**
     * Callback keys registered through this listener.
     */
    private Set<CallbackKey> callbacks = new HashSet<>();

    OtherProcessListener(@Nullable MessageCallback2 listener) {
        this.listener = listener;
    }

    /**
     * Start tracking the given callback key.
     */
    @Override
    public synchronized void onConnectionStatus(int type, int subType) throws RemoteException {
        PushSdk.logDebug("bigo-push", "IReceiveMessageListener#registerMessageCallback, type=" + type + ", subType=" + subType);
        CallbackKey key = new CallbackKey(type, subType);
        PushSdk.logDebug("bigo-push", "registerOtherProcessCallback: key=" + key);
        // The keys live in a HashSet, so adding an equal key again has no effect.
        callbacks.add(key);
    }

    /**
     * Determine whether the specified message is within tracked callbacks.
     */
    synchronized boolean matchesCallback(PushEvent msg) {
        // This is synchronized with onConnectionStatus and onErrorReport, so a match never sees the set
        // half-changed.
        return CallbackKey.matches(callbacks, msg);
    }

    @Override
    public void onMessageReceived(long timestamp, int type, int subType, int seqId, long msgId,
            String content, Bundle bundle, byte[] body, String encodedContent,
            String encodedExtra)
            throws RemoteException {
        if (null != listener) {
            PushMessage msg = PushMessage.createDecoded(timestamp, type, subType, seqId, msgId,
                    content, bundle, body, encodedContent, encodedExtra);
            // The key handed to the callback is built from subType and seqId. It is not built from
            // type and subType as in onConnectionStatus.
            CallbackKey key = new CallbackKey(subType, seqId);
            // The first flag is true when the SDK is not initialized in this process.
            listener.onPush(!PushSdk.isInitialized(), false, key, msg);
        }
    }

    @Override
    public void onMessagesReceived(long timestamp, int type, int subType, int seqId, long[] seqIdArray,
            String[] payloadArray, int pushType) throws RemoteException {
        if (null != listener) {
            MessageCollection msg = MessageCollection.create(timestamp, type, subType, seqId,
                    seqIdArray, payloadArray, pushType);
            // Collections and finish flags carry no per-message key, so every one is delivered
            // under ZERO_KEY.
            listener.onNotify(!PushSdk.isInitialized(), false, CallbackKey.ZERO_KEY, msg);
        }
    }

    @Override public void onReceiveFlag(long timestamp, int type, boolean finished)
            throws RemoteException {
        if (null != listener) {
            FinishMessage msg = FinishMessage.create(timestamp, type, finished);
            listener.onAck(!PushSdk.isInitialized(), false, CallbackKey.ZERO_KEY, msg);
        }
    }

    @Override
    public synchronized void onErrorReport(int type, int subType) throws RemoteException {
        PushSdk.logDebug("bigo-push", "IReceiveMessageListener#unregisterMessageCallback, type=" + type + ", subType=" + subType);
        CallbackKey key = new CallbackKey(type, subType);
        // Removing a key that was never added is a no-op. Only a real removal is logged.
        boolean result =  callbacks.remove(key);
        if (result) {
            PushSdk.logInfo("bigo-push", "unregisterRemoteMsgCallback: key=" + key);
        }
    }
}
