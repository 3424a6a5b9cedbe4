/*
 * Routes push events, upstream messages, acks and listener registrations through a singleton that
 * runs in one of two modes, fixed at construction. In local mode it keeps an OtherProcessListener
 * filter and a UiProcessSender. In remote mode it keeps a ServiceClient sender, a
 * ReceiveMessageBinder filter and an UpstreamAckBinder, and the other mode's fields stay null.
 * Each method branches on the local flag so it only touches the fields its mode created. Events
 * arriving through the MessageCallback2 methods go to the superclass for dispatch only and are not
 * forwarded again.
 */
package sg.bigo.sdk.push.ipc;

import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import sg.bigo.sdk.push.AbstractPushManager;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.callback.CallbackKey;
import sg.bigo.sdk.push.callback.FinishMessage;
import sg.bigo.sdk.push.callback.MessageCallback2;
import sg.bigo.sdk.push.callback.MessageCollection;
import sg.bigo.sdk.push.callback.PushEvent;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.upstream.UpstreamMessage;
import sg.bigo.sdk.push.upstream.UpstreamResult;

public class PushClient extends AbstractPushManager implements MessageCallback2 {

    /**
     * Set once in the constructor; decides which of the two field groups below is non-null.
     */
    private final boolean local;

    //<editor-fold desc="[Local Only]">
    private final OtherProcessListener localFilter;
    private final UiProcessSender localSender;
    //</editor-fold>

    //<editor-fold desc="[Remote Only]">
    private final ReceiveMessageBinder remoteFilter;
    private final UpstreamAckBinder sessionProvider;
    private final ServiceClient remoteSender;
    //</editor-fold>

    private static volatile PushClient instance;

    private PushClient(boolean isLocal) {
        local = isLocal;
        if (local) {
            localFilter = new OtherProcessListener(this);
            new UpstreamSenderStub();
            localSender = new UiProcessSender();
            remoteFilter = null;
            sessionProvider = null;
            remoteSender = null;
        } else {
            localFilter = null;
            localSender = null;
            remoteSender = new ServiceClient();
            // The sender is built first because the receive binder takes it as a constructor
            // argument.
            remoteFilter = new ReceiveMessageBinder(this, remoteSender);
            sessionProvider = new UpstreamAckBinder();
        }
    }

    /**
     * Double-checked locking on the volatile field. The argument matters only on the first call;
     * later calls return the existing instance whatever flag they pass.
     */
    public static PushClient getInstance(boolean local) {
        if (instance == null) {
            // hold lock
            synchronized (PushClient.class) {
                if (instance == null) {
                    instance = new PushClient(local);
                }
            }
        }
        return instance;
    }

    //<editor-fold desc="upstream">
    @Override
    public void onMessage(@NonNull final UpstreamMessage message) {
        if (local) {
            super.onMessage(message);
        } else if (checkInitialized(message)) {
            // Messages that fail the superclass initialization check are dropped without being
            // sent.
            remoteSender.sendUpstream(message, sessionProvider.getListener());
        }
    }

    @Override
    public void onAck(@NonNull final UpstreamResult upstreamResult) {
        if (local) {
            // Results flagged for the UI process are handled here through the superclass; all
            // others are passed on through localSender.
            if (upstreamResult.isUiProcess()) {
                super.onAck(upstreamResult);
            } else {
                localSender.sendAck(upstreamResult);
            }
        } else {
            super.onAck(upstreamResult);
        }
    }

    //</editor-fold>

    //<editor-fold desc="listener">
    @Override
    public synchronized void addListener(CallbackKey callbackKey, MessageCallback2 callback) {
        // The superclass registration happens first. If the cross-process registration then throws
        // RemoteException, the stack trace is printed and the local registration stays in place.
        super.addListener(callbackKey, callback);
        try {
            if (local) {
                localSender.registerMessageCallback(callbackKey);
            } else {
                remoteSender.addCallback(callbackKey, remoteFilter.getRemoteBinder());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    @Override
    public void onMessage(@NonNull PushEvent event, final boolean filterSelf, final boolean forwardProcess) {
        // types 0 and 1 are always dispatched
        if (filterSelf || (local && (event.getType() == 0 || event.getType() == 1))) {
            Log.v("bigo-push", "dispatchMessage local, msg=" + event);
            // The superclass always receives true for filterSelf here, even when the branch was
            // entered only because of type 0 or 1.
            super.onMessage(event, true, forwardProcess);
        }

        // Forwarding is independent of the dispatch above, so one event can be both dispatched
        // here and forwarded. The local side forwards only PushMessage instances that a callback
        // in the other process matches. The remote side always forwards types 0 and 1, and
        // forwards other events only when they match.
        if (forwardProcess) {
            if (local) {
                // filter
                if (event instanceof PushMessage && localFilter.matchesCallback(event)) {
                    Log.v("bigo-push", "dispatchMessage remote, msg=" + event);
                    localSender.sendMessage(((PushMessage) event));
                }
            } else {
                if (event.getType() == 0) {
                    PushSdk.logInfo("bigo-push", "dispatchMessage remote, msg=" + event);
                    remoteSender.dispatchMessage(event, remoteFilter.getRemoteBinder());
                } else if (event.getType() == 1 || remoteFilter.matchesCallback(event)) {
                    PushSdk.logInfo("bigo-push", "dispatchMessage remote, msg=" + event);
                    remoteSender.dispatchMessage(event, remoteFilter.getRemoteBinder());
                }
            }
        }
    }

    //<editor-fold desc="MessageCallback2">
    @Override
    public synchronized void onPush(boolean isForeground, boolean alreadyDisplay, @NonNull CallbackKey key, @NonNull PushMessage pushMessage) {
        // Passing forwardProcess as false means an event that arrived from the other process is
        // dispatched to local listeners without being sent back. onNotify and onAck below follow
        // the same rule.
        super.onMessage(pushMessage, true, false);
    }

    @Override
    public void onNotify(boolean isForeground, boolean alreadyDisplay, @NonNull CallbackKey key, @NonNull MessageCollection messageCollection) {
        super.onMessage(messageCollection, true, false);
    }

    @Override
    public void onAck(boolean isForeground, boolean alreadyDisplay, @NonNull CallbackKey key, @NonNull FinishMessage finishMessage) {
        super.onMessage(finishMessage, true, false);
    }
    //</editor-fold>
}
