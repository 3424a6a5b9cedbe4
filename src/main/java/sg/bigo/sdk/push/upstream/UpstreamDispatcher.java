/*
 * Entry point that routes upstream traffic to a PushUpstreamChannel chosen by push type. Sends and
 * resend requests run on ThreadPool, while acks are passed to the channel on the caller's thread.
 * Results are filtered against reserved type and subType pairs before the rest are forwarded to
 * the SDK's upstream registry.
 */
package sg.bigo.sdk.push.upstream;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.util.ThreadPool;

/**
 * 上行入口
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UpstreamDispatcher implements UpstreamListener {
    private static final String TAG = "bigo-push";
    /**
     * Keyed by the message's push type; a lookup miss means that push type cannot be sent on.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, PushUpstreamChannel> channels = new HashMap<>(4);

    /**
     * 发送上行消息，通道不存在时回调错误结果。
     *
     * @param message 消息
     */
    @Override
    public void send(@NonNull final UpstreamMessage message) {
        final PushUpstreamChannel channel = this.channels.get(message.getPushType());
        if (channel == null) {
            PushSdk.logError(TAG, "#sendUpstream channel=null, " + message);
            // A missing channel produces error code 1003. Because notifyResult posts it to
            // ThreadPool, the result arrives after send has already returned.
            notifyResult(1003, message);
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                channel.sendMessage(message);
            }
        });
    }

    /**
     * 上行结果回调。
     */
    @Override
    public void onResult(@NonNull UpstreamResult result) {
        // Results for the reserved pairs checked in isReservedAck are dropped and never reach the
        // registry.
        if (isReservedAck(result)) {
            return;
        }
        PushSdk.getInstance().getUpstreamRegistry().onAck(result);
    }

    @Override
    public void onRemoteResend(final int pushType, final int type, final int subType, final long msgId, final int index) {
        // Resend requests and acks are gated on the upstream-enabled flag, while send is not.
        if (!PushSdk.isUpstreamEnabled()) {
            PushSdk.logError(TAG, "#onRemoteRequestResend: upstream is not enabled.");
            return;
        }
        final PushUpstreamChannel channel = this.channels.get(pushType);
        if (channel == null) {
            PushSdk.logError(TAG, "#onRemoteRequestResend channel=null, msgId=" + msgId);
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                PushSdk.logDebug(TAG, "#onRemoteRequestResend, msg=" + (type + "_" + subType + "_" + msgId + "_" + index));
                channel.onRemoteResend(type, subType, msgId, index);
            }
        });
    }

    @Override
    public void onRemoteAck(int pushType, int type, int subType, long msgId, int index, long ackTime) {
        if (!PushSdk.isUpstreamEnabled()) {
            PushSdk.logError(TAG, "#onRemoteSendAck: upstream is not enabled.");
            return;
        }
        final PushUpstreamChannel channel = this.channels.get(pushType);
        if (channel == null) {
            PushSdk.logError(TAG, "#onRemoteSendAck channel=null, pushType=" + pushType);
            return;
        }
        // Runs synchronously on the calling thread, unlike send and resend.
        channel.onRemoteAck(type, subType, msgId, index, ackTime);
    }

    private void notifyResult(int errorCode, UpstreamMessage message) {
        final UpstreamResult result = UpstreamResult.ofError(message, errorCode);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }

    /**
     * Exactly two pairs are reserved: type 10000 with subType 1, and type 10001 with subType 1.
     */
    private boolean isReservedAck(@NonNull ResultInfo result) {
        if ((result.getType() == 10000 && result.getSubType() == 1)
                || (result.getType() == 10001 && result.getSubType() == 1)) {
            Log.v(TAG, "#checkReservedAck " + result);
            return true;
        }
        return false;
    }
}
