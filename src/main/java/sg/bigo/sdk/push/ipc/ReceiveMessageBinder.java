/*
 * Binder stub in the process that receives push messages, with three jobs: it tracks (type,
 * subType) callback keys registered across the binder, passes incoming single messages to an
 * optional MessageCallback2, and accepts the remote side's ReceiveMessageListener.
 * registerReceiver stores that listener and reports it through the optional ServiceBindCallback,
 * so the owner can replay its registrations onto it. The key set is guarded by this object's lock
 * in register, unregister and matchesCallback.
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
import sg.bigo.sdk.push.callback.MessageCallback2;
import sg.bigo.sdk.push.callback.PushEvent;
import sg.bigo.sdk.push.callback.PushMessage;

class ReceiveMessageBinder extends sg.bigo.sdk.push.ReceiveMessageBinder.ReceiveMessageBinderStub {
    @Nullable
    private final MessageCallback2 listener;
    @Nullable
    private final ServiceBindCallback bindCallback;
    /**
     * Set only by registerReceiver and read through getRemoteBinder; it stays null until the
     * remote side registers and is replaced by each later registration.
     */
    private ReceiveMessageListener remoteBinder;
    /**
     * Callback keys registered through this binder.
     */
    private Set<CallbackKey> callbacks = new HashSet<>();

    ReceiveMessageBinder(@Nullable MessageCallback2 listener,
            @Nullable ServiceBindCallback bindCallback) {
        this.listener = listener;
        this.bindCallback = bindCallback;
    }

    ReceiveMessageListener getRemoteBinder() {
        return remoteBinder;
    }

    @Override
    public synchronized void registerMessageCallback(int type, int subType) throws RemoteException {
        PushSdk.logDebug("bigo-push", "IReceiveMessageBinder#registerMessageCallback, type=" + type + ", subType=" + subType);
        CallbackKey key = new CallbackKey(type, subType);
        PushSdk.logDebug("bigo-push", "registerOtherProcessCallback: key=" + key);
        callbacks.add(key);
    }

    /**
     * Determine whether the specified message is within tracked callbacks.
     */
    synchronized boolean matchesCallback(PushEvent msg) {
        // Shares this object's lock with register and unregister, so the set is never read while
        // it is half-changed.
        return CallbackKey.matches(callbacks, msg);
    }

    @Override
    public void onMessageReceived(long timestamp, int pushType, int type, int subType, long msgId,
            String content, Bundle bundle, byte[] body, String encodeContent,
            String encodeExtra)
            throws RemoteException {
        // Without a listener the message is not built at all.
        if (null != listener) {
            PushMessage msg =
                    PushMessage.createDecoded(timestamp, pushType, type, subType, msgId, content,
                            bundle, body, encodeContent, encodeExtra);
            // The key passed on is built from type and subType.
            CallbackKey key = new CallbackKey(type, subType);
            // The first flag is always true here, whichever process this is.
            listener.onPush(true, false, key, msg);
        }
    }

    @Override
    public synchronized void unregisterMessageCallback(int type, int subType) throws RemoteException {
        PushSdk.logDebug("bigo-push", "IReceiveMessageBinder#unregisterMessageCallback, type=" + type + ", subType=" + subType);
        CallbackKey key = new CallbackKey(type, subType);
        // Only a key that was present gets logged; removing an unknown key has no effect.
        boolean result = callbacks.remove(key);
        if (result) {
            PushSdk.logInfo("bigo-push", "unregisterOtherProcessCallback: key=" + key);
        }
    }

    @Override
    public void registerReceiver(ReceiveMessageListener baseSdkMsgReceiver)
            throws RemoteException {
        // The field is assigned before the callback fires, so getRemoteBinder already returns the
        // new listener while onBind runs.
        remoteBinder = baseSdkMsgReceiver;
        if (null != bindCallback) {
            bindCallback.onBind(remoteBinder);
        }
    }

    /**
     * ServiceClient implements this; its onBind re-registers every recorded key on the new
     * listener.
     */
    interface ServiceBindCallback {
        void onBind(ReceiveMessageListener next);
    }
}
