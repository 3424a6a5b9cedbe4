package sg.bigo.sdk.push.ipc;

import android.os.RemoteException;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.SendMessageListener;
import sg.bigo.sdk.push.upstream.PushRemoteMsg;

/**
 * Used for ui process. Interface for ui process to send upstream messages.
 */
class UpstreamSenderStub extends SendMessageListener.SendMessageListenerBinder {
    @Override
    public void sendUpstream(int pushType, int type, int subType, long msgId, String content,
            int encodeType, String extra) throws RemoteException {
        // Upstream messages are accepted only in the UI process. Anywhere else the call
        // throws, and the message is not passed on.
        if (!PushSdk.isUiProcess()) {
            throw new UnsupportedOperationException("can not send upstream on non-ui process.");
        }

        PushRemoteMsg msg = PushRemoteMsg.create(pushType, type, subType, msgId, content, encodeType, extra);
        PushSdk.logDebug("bigo-push", "ISendMessageListener#sendUpstream binder, " + msg);
        PushSdk.getInstance().getUpstreamRegistry().onMessage(msg);
    }
}
