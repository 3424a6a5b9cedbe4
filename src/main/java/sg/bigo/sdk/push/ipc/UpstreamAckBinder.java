/*
 * Receives upstream acknowledgements over binder, rebuilds each one into an UpstreamResult and
 * passes it to the SDK's upstream registry. It also keeps the SendMessageListener that the other
 * side registers, which getListener returns.
 */
package sg.bigo.sdk.push.ipc;

import android.os.RemoteException;
import android.util.Log;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.SendMessageBinderInterface;
import sg.bigo.sdk.push.SendMessageListener;
import sg.bigo.sdk.push.upstream.UpstreamResult;

/**
 * Binder that receives upstream acknowledgements and keeps the registered send listener.
 */
class UpstreamAckBinder extends SendMessageBinderInterface.SendMessageBinder {
    /**
     * Null until a non-null listener is registered.
     */
    private SendMessageListener listener;

    @Override public void ackUpstream(boolean isSuccess, int errorCode, long time, int pushType, int type,
            int subType, long msgId, boolean isLocal)
            throws RemoteException {
        UpstreamResult zcResult = UpstreamResult.create(isSuccess, errorCode, time, pushType,
                type, subType, msgId, isLocal);
        Log.v("bigo-push", "ISendMessageBinder#ackUpstream binder. " + zcResult);
        PushSdk.getInstance().getUpstreamRegistry().onAck(zcResult);
    }

    @Override public void registerListener(SendMessageListener listener) throws RemoteException {
        // A null listener is ignored and leaves the previous one in place; a non-null one replaces
        // it, and the registry's onClosed is then called.
        if (null != listener) {
            this.listener = listener;
            PushSdk.getInstance().getUpstreamRegistry().onClosed();
        }
    }

    SendMessageListener getListener() {
        return listener;
    }
}
