/*
 * Base class holding one SocketClient together with the login info and network source; subclasses
 * supply the protocol: codec, foreground and background heartbeats, login and logout requests, and
 * the push-callback setters. The usual order is setLoginInfo and setNetSource, then connect, then
 * login; a login result with code 0 creates the LoginSession. logout sends the subclass logout
 * request and then closes the socket.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.List;

import app.socket.SocketClient;
import app.socket.SocketStatus;
import app.longlink.CallbackRequest;
import app.longlink.HeartBeat.HeartBeatConfig;
import app.longlink.LongLink.LongLinkPacker;
import app.longlink.SeqRequest;
import app.longlink.UrlResolver;
import sg.bigo.bigowebsocket.stat.ConnectionStat;
import sg.bigo.bigowebsocket.stat.ProtoStatReport;
import sg.bigo.bigowebsocket.utils.Logger;

public abstract class LinkdWrapper {

    protected WrapperFactory config;
    protected SocketClient core;
    protected UrlResolver netSource;
    protected LoginInfo loginInfo;
    protected boolean foreground = false;
    /**
     * Null until a login returns result code 0.
     */
    private LoginSession loginSession;

    public LinkdWrapper(@NonNull WrapperFactory config, boolean foreground) {
        this.config = config;
        this.core = new SocketClient(config.getContext(), foreground);
        this.foreground = foreground;
    }

    protected abstract void setGlobalKickCallback(ResultCallback callback);

    protected abstract void setImKickCallback(ResultCallback callback);

    protected abstract void setCookieCallback(ResultCallback callback);

    protected abstract void setLoginCallback(ResultCallback callback);

    /**
     * login always passes a timeout of 2 to this method.
     */
    protected abstract void loginCore(UrlResolver mNetSource, LoginInfo loginInfo,
                                   int timeout, ResultCallback callback);

    private HeartBeatConfig createHeartBeatConfig() {
        // The foreground flag is read on every call. setForeground therefore switches between the
        // foreground and background heartbeat settings on a live connection without reconnecting.
        HeartBeatConfig provider = new HeartBeatConfig() {
            @Override
            public long getInterval() {
                if (foreground) {
                    return getForegroundHeartBeat().getInterval();
                } else {
                    return getBackgroundHeartBeat().getInterval();
                }
            }

            @Override
            public SeqRequest getRequest() {
                if (foreground) {
                    return getForegroundHeartBeat().getRequest();
                } else {
                    return getBackgroundHeartBeat().getRequest();
                }
            }
        };
        return provider;
    }

    public ConnectionStat getStatistics() {
        return this.core.getCurrentStats();
    }

    protected abstract HeartBeatConfig getForegroundHeartBeat();

    protected abstract HeartBeatConfig getBackgroundHeartBeat();

    public List<ProtoStatReport> getStatReports() {
        return this.core.getStats();
    }

    protected abstract void logoutCore(LoginInfo loginInfo, ResultCallback callback);


    /**
     * Needs loginInfo; disconnect runs right after logoutCore without waiting for its callback.
     */
    public void logout() {
        if (loginInfo == null) {
            Logger.logDebug("LinkdWrapper logout failed, loginInfo is null");
            return;
          }
        logoutCore(loginInfo, new ResultCallback(){
            @Override
            public void onResult(Bundle params) {
                int resCode = params.getInt("result_code");
            }
        });
        disconnect();
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    protected abstract LongLinkPacker getCodec();
    protected abstract int getType();

    protected abstract void onReset();

    public LoginSession getLoginSession() {
        return loginSession;
    }


    public void disconnect() {
        core.close();
    }

    public void removeSocketListener(final SocketStatus.Listener listener) {
        core.removeListener(listener);
    }

    public void removePushCallback(final int uri, final CallbackRequest request) {
        core.removePushCallback(uri, request);
    }


    public void setLoginInfo(LoginInfo mLoginInfo) {
        loginInfo = mLoginInfo;
    }

    public void setConnected(boolean connected) {
        core.setConnected(connected);
    }

    public void setNetSource(UrlResolver mNetSource) {
        netSource = mNetSource;
    }

    /**
     * Without a net source, the listener gets onClosed(12, null) synchronously and no connection
     * is attempted, so the listener must not be null. Each connect builds a fresh heartbeat
     * provider.
     */
    public void connect(SocketStatus.Listener listener) {
        if (netSource == null) {
            Logger.logDebug("LinkdWrapper connect failed, mNetSource is null");
            listener.onClosed(12, null);
            return;
        }
        core.connect(netSource, config.getEncryptSwitch(), getCodec(), createHeartBeatConfig(), listener);
    }

    public  void setForeground(boolean isForeground) {
        // Only a real change reaches the core; the heartbeat provider reads this field directly.
        if(foreground != isForeground){
            foreground = isForeground;
            core.setForeground(foreground);
        }
    }


    public void addPushCallback(int uri, final CallbackRequest request) {
        core.addPushCallback(uri, request);
    }

    /**
     * LoginSession holds the same LoginInfo object as this.loginInfo, so clearing the token also
     * nulls loginInfo.token here, and isValid returns false afterwards.
     */
    public void clearLoginSession() {
        if(loginSession != null) loginSession.clearToken();
    }

    public void send(@NonNull SeqRequest request) {
        core.send(request);
    }

    public void setResultCallback(ResultCallback callback){
        setLoginCallback(callback);
    }

    /**
     * Missing info or source gives result code 12 synchronously. Otherwise the wrapper callback
     * stores the session on code 0 before forwarding, so the caller's callback can already read
     * getLoginSession.
     */
    public void login(final ResultCallback callback) {
        if(loginInfo == null || netSource == null) {
            Logger.logDebug("LinkdWrapper prepareLogin failed, loginInfo or netSource is null");
            Bundle bundle = new Bundle();
            bundle.putInt("result_code", 12);
            if (callback != null) callback.onResult(bundle);
            return;
        }
        loginCore(netSource,loginInfo, 2, new ResultCallback() {
           @Override
           public void onResult(Bundle params) {
               if (params.getInt("result_code") == 0)
                   loginSession = createLoginSession(loginInfo, params);
               if (callback != null) callback.onResult(params);
           }
       });
    }
    private LoginSession createLoginSession(LoginInfo info, Bundle params) {
        int clientIp = params.getInt("client_ip");
        int serviceTimestamp = params.getInt("service_timestamp");
        // Wall-clock seconds truncated to int, kept next to the monotonic elapsedRealtime in
        // milliseconds.
        int localTimestamp = (int) (System.currentTimeMillis() / 1000);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        return new LoginSession(info, clientIp, serviceTimestamp, localTimestamp, elapsedRealtime);
    }

    public interface ResultCallback {
        void onResult(Bundle result);
    }
}
