/*
 * Routes incoming downstream push messages. Bundle messages are turned away with false. A V2 slice
 * that a PackageHandler accepts is converted and handled on the thread pool. Any other message
 * goes, also on the pool, to a DownstreamPackageManager that collects slices and calls
 * onPackageComplete when a package is whole, so the message reaches the SDK's message registry.
 */
package sg.bigo.sdk.push.downstream;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.callback.BasePushMessage;
import sg.bigo.sdk.push.callback.BundlePushMessage;
import sg.bigo.sdk.push.callback.PushDownstreamMsgV2;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.util.ThreadPool;

public class MessageDispatcher implements DownstreamPackageManager.PackageListener {
    private List<PackageHandler> handlers;
    private DownstreamPackageManager receiver;

    public MessageDispatcher() {
        // Handlers are checked in the order they are added here, so the ack handler gets the first
        // claim on a slice.
        handlers = new ArrayList<>(4);
        receiver = new DownstreamPackageManager(this);

        handlers.add(new AckHandler());
        handlers.add(new ResendHandler());
    }

    public boolean onReceiveMessage(@NonNull final BasePushMessage message) {
        Log.v("bigo-push", "onReceiveMessage, msg=" + message);

        // Bundle messages are not taken here: the method returns false and queues nothing.
        if (message instanceof BundlePushMessage) {
            return false;
        } else if (message instanceof PushDownstreamMsgV2 && dispatchSlice((PushDownstreamMsgV2) message)) {
            return true;
        } else {
            // Reached by non-bundle messages, including V2 slices that no handler claimed;
            // reassembly then runs off the caller's thread.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    receiver.receivePackage(message);
                }
            });

            return true;
        }
    }

    @Override
    public void onPackageComplete(@NonNull PushMessage msg) {
        PushSdk.getInstance().getMessageRegistry().onMessage(msg, true, true);
    }

    private boolean dispatchSlice(@NonNull final PushDownstreamMsgV2 slice) {
        // Only the first matching handler is used, and true is returned as soon as its task is
        // queued, before the handler has run.
        for (final PackageHandler handler : handlers) {
            if (handler.matches(slice)) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        PushMessage msg = PushMessage.createFromV2(slice);
                        handler.handle(msg);
                    }
                });

                return true;
            }
        }

        return false;
    }
}
