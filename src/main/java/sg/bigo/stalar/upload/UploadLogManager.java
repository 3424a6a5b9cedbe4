/*
 * Singleton that reacts to a server command to upload logs and lets the app ask for such an
 * upload. Each time the connection state becomes 2, it registers itself for push 587420 on the
 * current connection. An incoming push then starts LogUploader. sendUploadLogRequest wraps an
 * encoded probe packet in an UploadLogRequest and reports the outcome through UploadCallback.
 */
package sg.bigo.stalar.upload;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnState;
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection;
import sg.bigo.bigowebsocket.linkdwrapper.packet.PushCallback;
import sg.bigo.bigowebsocket.linkdwrapper.packet.RequestTask;
import sg.bigo.stalar.websocket.LinkdManager;
import sg.bigo.stalar.util.LogUploader;
import sg.bigo.stalar.util.SLog;

public class UploadLogManager extends PushCallback<UploadLogProbe> implements LinkdConnState.ConnStateListener {

    public static final UploadLogManager INSTANCE = new UploadLogManager();

    @Override
    public void onLinkdConnChanged(int state) {
        // 2: linkd connected
        if (2 == state) {
            registerUploadLogCallback();
        }
    }

    /**
     * Does nothing while there is no connection; a later change to state 2 retries through
     * onLinkdConnChanged.
     */
    public void registerUploadLogCallback() {
        LinkdConnection wrapper = LinkdManager.INSTANCE.getLinkdWrapper();
        if (wrapper != null) {
            wrapper.registerPush(587420, this);
        }
    }

    public void sendUploadLogRequest(String uid, UploadCallback callback) {
        try {
            UploadLogRequest request = new UploadLogRequest();
            request.appId = 82;
            request.serviceId = 587420;
            // Long.parseLong throws on a null or non-numeric uid. The catch below turns that, like
            // any other exception while building or sending, into onError carrying the exception
            // message.
            request.uid = Long.parseLong(uid);
            request.payload = UploadLogProbe.encodeRequest();
            LinkdConnection wrapper = LinkdManager.INSTANCE.getLinkdWrapper();
            if (wrapper != null) {
                wrapper.send(new RequestTask<UploadLogResponse>(request) {
                    @Override
                    public void onTimeout() {
                        if (callback != null) {
                            callback.onError("time out");
                        }
                    }

                    @Override
                    public void onSuccess(UploadLogResponse res) {
                        if (callback != null) {
                            // Only a resultCode of 0 counts as success. A null response or any
                            // other code goes to onError, for example "res = 5".
                            if (res == null || 0 != res.resultCode) {
                                callback.onError(res == null ? "res = null" : ("res = " + res.resultCode));
                            } else {
                                callback.onSuccess();
                            }
                        }
                    }
                });
            } else if (callback != null) {
                callback.onError("wrapper = null");
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPush(UploadLogProbe notify) {
        // UploadLogProbe carries no fields, so the arrival of any non-null probe is the whole
        // command.
        if (notify == null) {
            SLog.warning("log-upload-log", "receive upload log command, notify=null");
            return;
        }
        //收到服务端推送，执行上传日志
        SLog.info("log-upload-log", "receive upload log command");
        LogUploader.INSTANCE.upload(null);
    }

    public interface UploadCallback {
        void onSuccess();
        void onError(String reason);
    }
}
