/*
 * Receives push events over binder in a process other than the push service's and hands them to an
 * optional MessageCallback2, after rebuilding message objects from the flat call arguments. Single
 * messages go to onPush with a key built from their type and subType. Message collections go to
 * onNotify and finish flags go to onAck, both with CallbackKey.ZERO_KEY. The remote side also
 * registers (type, subType) keys here, and matchesCallback tests events against that set under
 * this object's lock.
 */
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

class OtherProcessListener extends ReceiveMessageListener.ReceiveMessageBinder {
    /**
     * May be null; then every incoming event is dropped before any message object is built.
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
    public synchronized void registerMessageCallback(int type, int subType) throws RemoteException {
        PushSdk.logDebug("bigo-push", "IReceiveMessageListener#registerMessageCallback, type=" + type + ", subType=" + subType);
        CallbackKey key = new CallbackKey(type, subType);
        PushSdk.logDebug("bigo-push", "registerOtherProcessCallback: key=" + key);
        callbacks.add(key);
    }

    /**
     * Determine whether the specified message is within tracked callbacks.
     */
    synchronized boolean matchesCallback(PushEvent msg) {
        // This is synchronized with registerMessageCallback and unregisterMessageCallback, so a match never sees the set
        // half-changed.
        return CallbackKey.matches(callbacks, msg);
    }

    @Override
    public void onMessageReceived(long timestamp, int pushType, int type, int subType, long msgId,
            String content, Bundle bundle, byte[] body, String encodedContent,
            String encodedExtra)
            throws RemoteException {
        // The three receive handlers read only listener, never the callback set, so they run
        // without taking the lock.
        if (null != listener) {
            // Every argument is passed to createDecoded as received, including the byte body and
            // the two encoded strings.
            PushMessage msg = PushMessage.createDecoded(timestamp, pushType, type, subType, msgId,
                    content, bundle, body, encodedContent, encodedExtra);
            // The key handed to the callback is built from type and subType, as in
            // registerMessageCallback.
            CallbackKey key = new CallbackKey(type, subType);
            // The first flag is true when this is not the UI process.
            listener.onPush(!PushSdk.isUiProcess(), false, key, msg);
        }
    }

    @Override
    public void onMessagesReceived(long timestamp, int pushType, int type, int subType, long[] seqIds,
            String[] payloads, int authorType) throws RemoteException {
        if (null != listener) {
            MessageCollection msg = MessageCollection.create(timestamp, pushType, type, subType,
                    seqIds, payloads, authorType);
            // A collection carries no per-message key, so the shared ZERO_KEY is passed; the
            // second flag is false here, as in the other two handlers.
            listener.onNotify(!PushSdk.isUiProcess(), false, CallbackKey.ZERO_KEY, msg);
        }
    }

    @Override public void onReceiveFlag(long timestamp, int pushType, boolean finished)
            throws RemoteException {
        if (null != listener) {
            FinishMessage msg = FinishMessage.create(timestamp, pushType, finished);
            // A finish flag is rebuilt from its timestamp, push type and finished state only.
            listener.onAck(!PushSdk.isUiProcess(), false, CallbackKey.ZERO_KEY, msg);
        }
    }

    @Override
    public synchronized void unregisterMessageCallback(int type, int subType) throws RemoteException {
        PushSdk.logDebug("bigo-push", "IReceiveMessageListener#unregisterMessageCallback, type=" + type + ", subType=" + subType);
        CallbackKey key = new CallbackKey(type, subType);
        // remove returns false for a key that was never registered; that case stays silent, and
        // only an actual removal is logged.
        boolean result =  callbacks.remove(key);
        if (result) {
            PushSdk.logInfo("bigo-push", "unregisterRemoteMsgCallback: key=" + key);
        }
    }
}
