/*
 * Receives remote push messages. The optional MessageDispatcher filter sees each message first and
 * consumes it by returning true. Otherwise a BundlePushMessage is converted with
 * PushMessage.createFromV1 and passed to every registered TokenCallback. Any other message type
 * that the filter does not consume is dropped.
 */
package sg.bigo.sdk.push;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.push.callback.BasePushMessage;
import sg.bigo.sdk.push.callback.BundlePushMessage;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.downstream.MessageDispatcher;

class PushDispatcher implements PushSdk.RegisterCallback {
    /**
     * addCallback rejects duplicates, so each callback is called once per message, in the order it
     * was registered.
     */
    private List<TokenCallback> listeners = new ArrayList<>(4);
    private @Nullable MessageDispatcher filter;

    /**
     *
     * 添加一个回调用于监听发现收到了push消息。
     *
     * 可以添加多个callback分别处理，也可以只添加一个视业务而定。
     *
     * @param cb 回调
     */
    @Override
    public synchronized void addCallback(TokenCallback cb) {
        if (cb == null) {
            return;
        }
        if (listeners.contains(cb)) {
            return;
        }
        listeners.add(cb);
    }

    @Override
    public void onReceiveRemoteMessage(BasePushMessage msg) {
        if (msg == null) {
            PushSdk.logError("bigo-push", "onReceiveRemoteMessage, msg=null.");
            return;
        }
        MessageDispatcher currentFilter;
        // The filter is read under the lock but called outside it, so a slow filter does not block
        // addCallback or setFilterEnabled.
        synchronized (this) {
            currentFilter = filter;
        }
        if ((currentFilter != null) && currentFilter.onReceiveMessage(msg)) {
            return;
        }
        if (msg instanceof BundlePushMessage) {
            PushMessage pushMsg = PushMessage.createFromV1((BundlePushMessage) msg);
            // 通知回调
            synchronized (this) {
                // Callbacks run while the monitor is held, so addCallback waits until the fan-out
                // finishes.
                for (TokenCallback callback : listeners) {
                    callback.onPushMessage(pushMsg);
                }
            }
        }
    }

    /**
     * Enabling creates the filter only once. Disabling just logs, and an existing filter stays
     * installed.
     */
    synchronized void setFilterEnabled(boolean enable) {
        if (enable && (filter == null)) {
            filter = new MessageDispatcher();
        } else if (!enable && (filter != null)) {
            Log.e("bigo-push", "disable V2 but there is another one need it.");
        }
    }
}
