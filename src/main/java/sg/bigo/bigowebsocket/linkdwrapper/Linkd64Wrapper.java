/*
 * Implements the connection hooks for one link protocol. It builds login, logout and client-info
 * requests from the factory's CommonConfig and the caller's LoginInfo, and hands them to core as
 * RequestTask objects. Server replies and timeouts become Bundles whose result_code goes to the
 * caller's ResultCallback. Three push listeners for kick and cookie events are created lazily,
 * registered by push type and removed again in onReset. The network type captured at login is
 * shared state that the foreground heartbeat reads to pick its interval, and both heartbeat
 * configs are built once and cached.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.longlink.HeartBeat;
import app.longlink.LongLink;
import app.longlink.SeqRequest;
import app.longlink.UrlResolver;
import sg.bigo.bigowebsocket.linkdwrapper.i.AttrMapPacket;
import sg.bigo.bigowebsocket.linkdwrapper.i.CheckCookieRes;
import sg.bigo.bigowebsocket.linkdwrapper.i.ClientInfo;
import sg.bigo.bigowebsocket.linkdwrapper.i.EmptyPacket;
import sg.bigo.bigowebsocket.linkdwrapper.i.AckPacket;
import sg.bigo.bigowebsocket.linkdwrapper.i.FlagPacket;
import sg.bigo.bigowebsocket.linkdwrapper.i.LoginRequest;
import sg.bigo.bigowebsocket.linkdwrapper.i.LoginResponse;
import sg.bigo.bigowebsocket.linkdwrapper.i.NoopPacket;
import sg.bigo.bigowebsocket.linkdwrapper.i.StatusResponse;
import sg.bigo.bigowebsocket.linkdwrapper.i.SubTypePacket;
import sg.bigo.bigowebsocket.linkdwrapper.i.TimestampPacket;
import sg.bigo.bigowebsocket.linkdwrapper.packet.PushCallback;
import sg.bigo.bigowebsocket.linkdwrapper.packet.RequestTask;
import sg.bigo.bigowebsocket.linkdwrapper.util.LinkdUtils;
import sg.bigo.bigowebsocket.utils.Logger;
import sg.bigo.bigowebsocket.utils.NetworkUtils;

public class Linkd64Wrapper extends LinkdWrapper {
    /**
     * Built on the first getBackgroundHeartBeat call and returned unchanged afterwards.
     */
    private HeartBeat.HeartBeatConfig keepAliveSpec;
    /**
     * Built on the first getForegroundHeartBeat call; its getInterval reads networkType on every
     * call, so the interval follows later logins without rebuilding the config.
     */
    private HeartBeat.HeartBeatConfig heartbeatSpec;
    /**
     * Push listeners, each null until its set*Callback runs and null again after onReset.
     */
    private PushCallback<SubTypePacket> notifyListener;
    private PushCallback<CheckCookieRes> tokenListener;
    private PushCallback<EmptyPacket> broadcastListener;
    /**
     * Raw network type saved by the last loginCore; it stays 0 before any login, which gives the
     * 5000 ms foreground interval.
     */
    private int networkType = 0;
    /**
     * One codec instance per wrapper, returned by getCodec.
     */
    private LongLink.LongLinkPacker codec = new MessageCodec();

    @Override
    protected LongLink.LongLinkPacker getCodec() {
        return codec;
    }

    @Override
    protected void onReset() {
        // Each listener is passed to removePushCallback with its push type before the fields are
        // cleared. Clearing first would pass null. After a reset, the next set*Callback call
        // creates a fresh listener.
        removePushCallback(409, tokenListener);
        removePushCallback(34969, notifyListener);
        removePushCallback(1047, broadcastListener);
        tokenListener = null;
        notifyListener = null;
        broadcastListener = null;
    }

    @Override
    protected int getType() {
        return 512409;
    }

    /**
     * Forwards the factory and foreground flag to LinkdWrapper; all listeners and heartbeat
     * configs start null.
     */
    public Linkd64Wrapper(@NonNull WrapperFactory wrapper, boolean foreground) {
        super(wrapper, foreground);
    }

    /**
     * Despite the name, this sends a ClientInfo request at once and reports its outcome:
     * result_code 0 on any StatusResponse, whatever its content, and 13 on timeout. With a null
     * resultListener the outcome is dropped.
     */
    @Override
    protected void setLoginCallback(final ResultCallback resultListener) {
        CommonConfig commonConfig = config.getConfig();

        ClientInfo clientInfo = new ClientInfo();
        clientInfo.countryCode = commonConfig.getCountryCode();
        clientInfo.language = commonConfig.getLanguage();
        clientInfo.mnc = commonConfig.getMnc();
        clientInfo.mcc = commonConfig.getMcc();

        RequestTask<StatusResponse> task = new RequestTask<StatusResponse>(clientInfo) {
            @Override
            public void onTimeout() {
                if (resultListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_code", 13);
                    resultListener.onResult(bundle);
                }
            }

            @Override
            public void setSeqId(int seq) {
            }

            @Override
            public void onSuccess(StatusResponse respPacket) {
                if (resultListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_code", 0);
                    resultListener.onResult(bundle);
                }
            }
        };
        // Sent immediately; resultListener is held only by this task.
        core.send(task);
    }

    @Override
    protected void setImKickCallback(final ResultCallback resultListener) {
        // The listener is made only once, so a later call with another ResultCallback keeps the
        // listener bound to the first one until onReset clears the field. addPushCallback still
        // runs on every call.
        if (broadcastListener == null) {
            broadcastListener = new PushCallback<EmptyPacket>() {
                @Override
                public void onPush(EmptyPacket emptyPacket) {
                    if (resultListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("result_code", 2);
                        resultListener.onResult(bundle);
                    }
                }
            };
        }
        // Registered under push type 1047; each push, whatever its content, reports result_code 2.
        addPushCallback(1047, broadcastListener);
    }

    @Override
    protected void setGlobalKickCallback(final ResultCallback resultListener) {
        // Same create-once rule as the other listeners: the first resultListener stays bound until
        // onReset.
        if (notifyListener == null) {
            notifyListener = new PushCallback<SubTypePacket>() {
                @Override
                public void onPush(SubTypePacket notifyEntity) {
                    if (resultListener != null) {
                        Bundle bundle = new Bundle();
                        // Maps the push subtype to a result code: typeB 29, typeA 25, typeC 31,
                        // typeD 32, typeE 34, typeF 35, and any other value 18. For example, a
                        // push whose subType equals typeE reports 34.
                        if (notifyEntity.subType == SubTypePacket.typeB) {
                            bundle.putInt("result_code", 29);
                        } else if (notifyEntity.subType == SubTypePacket.typeA) {
                            bundle.putInt("result_code", 25);
                        } else if (notifyEntity.subType == SubTypePacket.typeC) {
                            bundle.putInt("result_code", 31);
                        } else if (notifyEntity.subType == SubTypePacket.typeD) {
                            bundle.putInt("result_code", 32);
                        } else if (notifyEntity.subType == SubTypePacket.typeE) {
                            bundle.putInt("result_code", 34);
                        } else if (notifyEntity.subType == SubTypePacket.typeF) {
                            bundle.putInt("result_code", 35);
                        } else {
                            bundle.putInt("result_code", 18);
                        }
                        resultListener.onResult(bundle);
                    }
                }
            };
        }
        // Registered under push type 34969, the same type onReset removes it from.
        addPushCallback(34969, notifyListener);
    }

    @Override
    protected void setCookieCallback(final ResultCallback resultListener) {
        if (tokenListener == null) {
            tokenListener = new PushCallback<CheckCookieRes>() {
                @Override
                public void onPush(CheckCookieRes cookieTokenEntity) {
                    // Pushes whose status differs from CheckCookieRes.typeCode are ignored, so no
                    // callback fires for them.
                    if (resultListener != null
                            && cookieTokenEntity.status == CheckCookieRes.typeCode) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("result_code", 36);
                        // Both byte arrays are Base64-encoded with NO_WRAP, giving single-line
                        // strings with no line breaks.
                        bundle.putString("cookie", Base64.encodeToString(cookieTokenEntity.cookie, Base64.NO_WRAP));
                        bundle.putString("service_token", Base64.encodeToString(cookieTokenEntity.extra, Base64.NO_WRAP));
                        resultListener.onResult(bundle);
                    }
                }
            };
        }
        // Registered under push type 409.
        addPushCallback(409, tokenListener);
    }

    /**
     * Builds a LoginRequest from LoginInfo and CommonConfig, sends it directly, and maps the
     * server's result code to the caller's result_code; a timeout reports 13.
     */
    @Override
    protected void loginCore(UrlResolver resolver, final LoginInfo userEntity, int seqId, final ResultCallback resultListener) {
        CommonConfig commonConfig = config.getConfig();

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.appId = userEntity.appId;
        loginRequest.platform = commonConfig.getAppVersion();
        loginRequest.clientType = 0;
        // the raw network type is kept for the heartbeat interval, the mapped one goes into the request
        networkType = NetworkUtils.getNetworkTypeWithLog(config.getContext());
        loginRequest.clientVersion = LinkdUtils.buildStatus(LinkdUtils.mapNetworkType(networkType), 13);
        loginRequest.uid = userEntity.uid;
        loginRequest.flags = userEntity.flags;
        loginRequest.name = userEntity.name;
        // token must be non-null; getBytes encodes it with the platform default charset.
        loginRequest.token = userEntity.token.getBytes();
        loginRequest.cookie = commonConfig.getDeviceId();

        RequestTask<LoginResponse> task = new RequestTask<LoginResponse>(loginRequest, 2) {
            @Override
            public void onTimeout() {
                Logger.logInfo("Linkd64Wrapper login timeout");
                Bundle bundle = new Bundle();
                bundle.putInt("result_code", 13);
                if (resultListener != null) {
                    resultListener.onResult(bundle);
                }
            }

            @Override
            public void onSuccess(LoginResponse loginResponse) {
                Bundle bundle = new Bundle();
                // 532 is the starting value, so a server code of 532 passes through as 532, while
                // any code not listed falls to 16. Example: server 530 reports 24, server 453
                // reports 453, server 500 reports 16.
                int resultCode = 532;
                switch (loginResponse.resultCode) {
                    case 200:
                        resultCode = 0;
                        // On success, client_ip and service_timestamp are copied from the
                        // response.
                        bundle.putInt("client_ip", loginResponse.clientIp);
                        bundle.putInt("service_timestamp", loginResponse.serviceTimestamp);
                        break;
                    case 527:
                        resultCode = 22;
                        break;
                    case 530:
                        resultCode = 24;
                        break;
                    case 531:
                        resultCode = 25;
                        break;
                    case 526:
                        resultCode = 21;
                        break;
                    case 528:
                        resultCode = 23;
                        break;
                    case 453:
                        resultCode = 453;
                        break;
                    case 532:
                        // reported unchanged
                        break;
                    default:
                        resultCode = 16;
                        break;
                }
                Logger.logInfo("Linkd64Operator login response. res coed:" + resultCode);

                // result_code is put after the switch, so on 200 the bundle carries client_ip,
                // service_timestamp and result_code 0.
                bundle.putInt("result_code", resultCode);
                if (resultListener != null) {
                    resultListener.onResult(bundle);
                }
            }
        };
        // directSend is set before core.send so the flag is already on the task when core receives
        // it.
        task.directSend = true;
        core.send(task);
    }

    @Override
    protected HeartBeat.HeartBeatConfig getForegroundHeartBeat() {
        if (heartbeatSpec == null) {
            heartbeatSpec = new HeartBeat.HeartBeatConfig() {
                @Override
                public long getInterval() {
                    // Interval in milliseconds from the raw type saved at login: type 2 gives
                    // 10000, type 3 gives 7500, and any other value, including the initial 0,
                    // gives 5000.
                    if (networkType == 2) {
                        return 10000L;
                    } else if (networkType == 3) {
                        return 7500L;
                    } else {
                        return 5000L;
                    }
                }

                @Override
                public SeqRequest getRequest() {
                    // Each beat takes a fresh id from core.nextId and writes it to both the packet
                    // and the task, and it samples the screen state at that moment.
                    int seqId = core.nextId();
                    boolean flag = LinkdUtils.isScreenOn(config.getContext());
                    FlagPacket packet = new FlagPacket();
                    packet.seq = seqId;
                    packet.setFlag(flag);
                    // Replies and timeouts of heartbeat tasks are ignored.
                    RequestTask<FlagPacket> task = new RequestTask<FlagPacket>(packet) {
                        @Override
                        public void onTimeout() {
                        }

                        @Override
                        public void onSuccess(FlagPacket respPacket) {
                        }
                    };
                    task.setSeqId(seqId);
                    return task;
                }
            };
        }
        return heartbeatSpec;
    }

    @Override
    protected HeartBeat.HeartBeatConfig getBackgroundHeartBeat() {
        if (keepAliveSpec == null) {
            keepAliveSpec = new HeartBeat.HeartBeatConfig() {
                @Override
                public long getInterval() {
                    // Fixed at 240000 ms, four minutes, whatever the network type.
                    return 240000L;
                }

                @Override
                public SeqRequest getRequest() {
                    // A new NoopPacket is sent on each beat and the reply is typed as
                    // AttrMapPacket; timeouts and replies are both ignored.
                    NoopPacket noopPacket = new NoopPacket();
                    // No seq id is set on this task, unlike the foreground heartbeat.
                    RequestTask<AttrMapPacket> task = new RequestTask<AttrMapPacket>(noopPacket) {
                        @Override
                        public void onTimeout() {
                        }

                        @Override
                        public void onSuccess(AttrMapPacket respPacket) {
                        }
                    };
                    return task;
                }
            };
        }
        return keepAliveSpec;
    }

    /**
     * logout from server
     *
     * @param loginInfo      your login info
     * @param resultListener a callback used to notify result
     */
    @Override
    protected void logoutCore(LoginInfo loginInfo, final ResultCallback resultListener) {
        // Logout carries only the uid in a TimestampPacket; result_code is 0 on any AckPacket and
        // 13 on timeout, and nothing is reported when resultListener is null.
        TimestampPacket timestampPacket = new TimestampPacket();
        timestampPacket.uid = loginInfo.uid;
        RequestTask<AckPacket> task = new RequestTask<AckPacket>(timestampPacket) {
            @Override
            public void onTimeout() {
                if (resultListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_code", 13);
                    resultListener.onResult(bundle);
                }
            }

            @Override
            public void onSuccess(AckPacket response) {
                if (resultListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_code", 0);
                    resultListener.onResult(bundle);
                }
            }
        };
        core.send(task);
    }
}
