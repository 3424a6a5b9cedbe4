/*
 * Each callback copies its handler field into a local while holding this object's lock, then calls
 * the handler outside the lock. A handler swapped concurrently therefore affects only calls that
 * take their copy afterwards. onAck differs: it calls the handler while the lock is still held, so
 * a setter called meanwhile waits until that handler returns. Message-side calls use the
 * CallbackRegistry; close, upstream message and ack calls use the PushListener.
 */
package sg.bigo.sdk.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sg.bigo.sdk.push.callback.CallbackKey;
import sg.bigo.sdk.push.callback.CallbackRegistry;
import sg.bigo.sdk.push.callback.MessageCallback2;
import sg.bigo.sdk.push.callback.PushEvent;
import sg.bigo.sdk.push.upstream.PushListener;
import sg.bigo.sdk.push.upstream.UpstreamMessage;
import sg.bigo.sdk.push.upstream.UpstreamResult;

/**
 * Forwards callbacks to the installed handlers, or to the default
 * implementation when no handler is installed.
 */
class DelegatingPushHandler extends AbstractPushManager {

    /**
     * When null, addListener and onMessage(PushEvent) go to the superclass implementation.
     */
    @Nullable
    private volatile CallbackRegistry messageHandler;

    /**
     * When null, onClosed, onMessage(UpstreamMessage) and onAck go to the superclass
     * implementation.
     */
    @Nullable
    private volatile PushListener upstreamHandler;

    /**
     * Passing null restores superclass handling for later calls. A call that has already copied
     * the old handler still uses it.
     */
    synchronized void setMessageHandler(@Nullable CallbackRegistry callbackRegistry) {
        messageHandler = callbackRegistry;
    }

    synchronized void setUpstreamHandler(@Nullable PushListener upstreamHandler) {
        this.upstreamHandler = upstreamHandler;
    }

    @Override
    public void addListener(CallbackKey key, MessageCallback2 callback) {
        // A null callback is dropped and reaches neither the registry nor the superclass.
        if (callback == null) {
            return;
        }
        CallbackRegistry registry = null;
        synchronized (this) {
            if (this.messageHandler != null) {
                registry = this.messageHandler;
            }
        }

        // setMessageHandler only replaces the field, so listeners added to the superclass before a
        // registry is installed are not handed to it.
        if (registry != null) {
            registry.addListener(key, callback);
        } else {
            super.addListener(key, callback);
        }
    }

    @Override
    public void onMessage(@NonNull PushEvent message, boolean first, boolean second) {
        CallbackRegistry registry = null;
        synchronized (this) {
            if (this.messageHandler != null) {
                registry = this.messageHandler;
            }
        }

        if (registry != null) {
            // first and second are passed through unchanged to whichever target handles the event.
            registry.onMessage(message, first, second);
        } else {
            super.onMessage(message, first, second);
        }
    }

    @Override
    public void onClosed() {
        PushListener closeReceiver;
        synchronized (this) {
            closeReceiver = this.upstreamHandler;
        }
        if (closeReceiver != null) {
            closeReceiver.onClosed();
        } else {
            super.onClosed();
        }
    }

    @Override
    public void onMessage(@NonNull UpstreamMessage msg) {
        PushListener receiver;
        synchronized (this) {
            receiver = this.upstreamHandler;
        }
        if (receiver != null) {
            receiver.onMessage(msg);
        } else {
            super.onMessage(msg);
        }
    }

    @Override
    public void onAck(@NonNull UpstreamResult result) {
        // The inner synchronized block re-enters the lock already held here. The handler's onAck
        // therefore runs with this object locked, and setters block until it returns.
        synchronized (this) {
            PushListener receiver;
            synchronized (this) {
                receiver = this.upstreamHandler;
            }
            if (receiver != null) {
                receiver.onAck(result);
            } else {
                super.onAck(result);
            }
        }
    }
}
