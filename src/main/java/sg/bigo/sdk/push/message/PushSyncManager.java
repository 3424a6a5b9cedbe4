/*
 * Bridges the linkd connection and the push listener returned by PushSdk.getServiceCallback. The
 * constructor registers a callback for online pushes under the same uri that
 * CommonOnlinePushNotify reports, and it subscribes to connection state changes, which are
 * forwarded as onConnected and onDisconnected. Offline messages are pulled with PushNotifyReq and
 * handed to onOfflinePush together with the caller's page, and acknowledgements go out as
 * CommonOnlinePushAck for single pushes or PushAckReq for batches. Every outgoing request first
 * needs getConnectedIds to return appId and uid; otherwise it only logs an error and nothing is
 * sent.
 */
package sg.bigo.sdk.push.message;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Set;

import app.longlink.CallbackRequest;
import app.longlink.Response;
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnState;
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection;
import sg.bigo.bigowebsocket.linkdwrapper.LoginInfo;
import sg.bigo.bigowebsocket.linkdwrapper.LoginSession;
import sg.bigo.bigowebsocket.linkdwrapper.packet.PushCallback;
import sg.bigo.bigowebsocket.linkdwrapper.packet.RequestTask;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.util.RomProperty;
import sg.bigo.svcapi.ProtoMessage;

public class PushSyncManager implements ResultCallback, LinkdConnState.ConnStateListener {

    @NonNull
    private final LinkdConnection linkdClient;

    public PushSyncManager(@NonNull LinkdConnection linkdClient) {
        this.linkdClient = linkdClient;
        // onlinePushListener is a field initializer, so it runs before this constructor body even
        // though it is declared lower down, and registration never passes null.
        linkdClient.registerPush(528151, onlinePushListener);
        linkdClient.getConnState().addListener(this);
    }

    @Override
    public void onLinkdConnChanged(int stateCode) {
        // state 2 is connected
        if (2 == stateCode) {
            PushSdk.getServiceCallback().onConnected();
        } else if (0 == stateCode) {
            PushSdk.getServiceCallback().onDisconnected();
        }
    }

    // Returns (appId, uid) of the current login while connected, else null.
    private Pair<Integer, Long> getConnectedIds() {
        // State 2 is the same "connected" code handled in onLinkdConnChanged; a missing login
        // session or login info also yields null.
        Pair<Integer, Long> pair = null;
        if (linkdClient.getConnState().getState() == 2) {
            LoginSession loginSession = linkdClient.getLoginSession();
            if (loginSession != null) {
                LoginInfo loginInfo = loginSession.getLoginInfo();
                if (loginInfo != null) {
                    pair = new Pair<>(loginInfo.appId, loginInfo.uid);
                }
            }
        }

        return pair;
    }

    @Override
    public void pullOfflineMessage(final int page) {
        final Pair<Integer, Long> pair = getConnectedIds();
        if (pair != null) {
            final PushNotifyReq request = new PushNotifyReq();
            request.appId = pair.first;
            request.uid = pair.second;
            // Each pull requests a count of 10; page is not sent to the server and is only echoed
            // back through handleOfflinePush.
            request.count = 10;
            request.lang = RomProperty.getLocaleTag(PushSdk.getAppContext());

            // The task is typed with PushNotifyRes so onSuccess receives the decoded response; a
            // timeout only logs, so the listener gets no onOfflinePush call in that case.
            linkdClient.send(new RequestTask<PushNotifyRes>(request) {
                @Override
                public void onTimeout() {
                    PushSdk.logError("bigo-push", "pullOfflineMessage timeout, seqId="
                            + (request.seqId & 0xffffffffL));
                }

                @Override
                public void onSuccess(PushNotifyRes res) {
                    PushSdk.logDebug("bigo-push", "pullOfflineMessage success, seqId="
                            + (request.seqId & 0xffffffffL));
                    handleOfflinePush(res, page);
                }
            });

            PushSdk.logInfo("bigo-push", "pullOfflineMessage req{" + request + "}.");
        } else {
            PushSdk.logError("bigo-push", "pullOfflineMessage not connected.");
        }
    }

    @Override
    public void ackPushMessages(Set<PackageInfo2> pkgs) {
        final Pair<Integer, Long> pair = getConnectedIds();
        if (pair != null) {
            final PushAckReq ack = new PushAckReq();
            ack.appId = pair.first;
            ack.uid = pair.second;

            // Each package becomes one map entry keyed by its time, with ackType taken from its
            // appId; packages that share a time overwrite each other, so the last one iterated
            // wins. An empty set still sends a request with an empty map.
            for (PackageInfo2 pkg : pkgs) {
                SinglePushAck single = new SinglePushAck();
                single.ackType = pkg.appId;
                single.recvTime = pkg.recvTime;
                ack.msgIdToRecvTime.put(pkg.time, single);
            }

            // Success and timeout only log; nothing is reported back to the listener for acks.
            linkdClient.send(new RequestTask(ack) {
                @Override
                public void onSuccess(ProtoMessage response) {
                    PushSdk.logDebug("bigo-push", "ackPushMessages success, seqId="
                            + (ack.seqId & 0xffffffffL));
                }

                @Override
                public void onTimeout() {
                    PushSdk.logError("bigo-push", "ackPushMessages timeout, seqId="
                            + (ack.seqId & 0xffffffffL));
                }

                @Override
                public void onTaskEnd(int taskResult, Response res) {
                }
            });

            PushSdk.logInfo("bigo-push", "ackPushMessage ack{" + ack + "}.");
        } else {
            PushSdk.logError("bigo-push", "ackPushMessages not connected.");
        }
    }

    @Override
    public void ackOnlinePushMessage(PackageInfo2 info) {
        Pair<Integer, Long> pair = getConnectedIds();
        if (pair != null) {
            final CommonOnlinePushAck ack = new CommonOnlinePushAck();
            ack.appId = pair.first;
            // seqId and routeId are copied from the received push rather than taken from the
            // login, and info.time becomes msgId, so the ack refers back to the original notify.
            ack.seqId = info.seqId;
            ack.routeId = info.routeId;
            ack.uid = pair.second;
            ack.msgId = info.time;
            ack.recvTime = info.recvTime;

            linkdClient.send(new RequestTask(ack) {
                @Override
                public void onSuccess(ProtoMessage response) {
                    PushSdk.logDebug("bigo-push", "ackOnlinePushMessage success, seqId="
                            + (ack.seqId & 0xffffffffL));
                }

                @Override
                public void onTimeout() {
                    PushSdk.logError("bigo-push", "ackOnlinePushMessage timeout, seqId="
                            + (ack.seqId & 0xffffffffL));
                }

                @Override
                public void onTaskEnd(int taskResult, Response res) {
                }
            });

            PushSdk.logInfo("bigo-push", "ackOnlinePushMessage, " + ack);
        } else {
            PushSdk.logError("bigo-push", "ackOnlinePushMessage not connected.");
        }
    }

    private void handleOfflinePush(PushNotifyRes res, int page) {
        PushSdk.logInfo("bigo-push", "handleOfflinePush page=" + page + ", res{" + res + "}");
        // Both failure branches report status false with a null list and page 0; only resultCode
        // 200 counts as success, and only then is the requested page passed through.
        if (res == null) {
            PushSdk.logError("bigo-push", "handleOfflinePush error, response is null.");
            PushSdk.getServiceCallback().onOfflinePush(false, null, 0);
        } else if (res.resultCode != 200) {
            PushSdk.logError("bigo-push", "handleOfflinePush error, resCode="
                    + res.resultCode + ", seqId=" + (res.seqId & 0xffffffffL));
            PushSdk.getServiceCallback().onOfflinePush(false, null, 0);
        } else {
            PushSdk.getServiceCallback().onOfflinePush(true, res.toPushItems(), page);
        }
    }

    /**
     * Invoked for each online push on the registered uri; a null push is logged, and a signType
     * outside 0 and 1 (including the -1 set when the sign byte is absent) is dropped with no
     * listener call.
     */
    private final CallbackRequest onlinePushListener = new PushCallback<CommonOnlinePushNotify>() {
        @Override
        public void onPush(CommonOnlinePushNotify res) {
            if (res == null) {
                PushSdk.logError("bigo-push",
                        "receive PCS_CommonOnlinePushNotify error, response is null.");
            } else if (res.signType == 0 ||
                    res.signType == 1) {
                // only sign types 0 and 1 are handled
                handleCommonOnlinePushNotify(res);
            }
        }
    };

    /**
     * Wraps the notify's payload, seqId and routeId with its sign into PushResponseData for
     * onOnlinePush; sign stays -1 only when notify is null, and that case reports status false
     * with null data instead.
     */
    private void handleCommonOnlinePushNotify(CommonOnlinePushNotify notify) {
        PushSdk.logInfo("bigo-push", "handleCommonOnlinePushNotify " + notify);
        byte sign = (byte) -1;
        if (notify != null) {
            sign = notify.signType;
        }
        if (notify == null) {
            PushSdk.logError("bigo-push", "handleCommonOnlinePushNotify notify is null.");
            PushSdk.getServiceCallback().onOnlinePush(false, null);
        } else {
            PushResponseData data = new PushResponseData(100, sign, notify.payload, notify.seqId, notify.routeId);
            PushSdk.getServiceCallback().onOnlinePush(true, data);
        }
    }
}
