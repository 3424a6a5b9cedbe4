package sg.bigo.bigowebsocket.linkdwrapper;

import androidx.annotation.NonNull;

import app.longlink.CallbackRequest;
import app.longlink.SeqRequest;
import app.longlink.UrlResolver;

import java.util.List;
import java.util.Map;

/**
 * Connection handle returned by WrapperFactory.createWrapper. getConnState is declared never to
 * return null.
 */
public interface LinkdConnection {
    void setForeground(boolean foreground);

    void send(@NonNull SeqRequest request);

    void login(UrlResolver resolver, LoginInfo info, StatusListener callback);
    void setStatListener(PropertyListener listener);

    void registerPush(int type, CallbackRequest request);

    @NonNull LinkdConnState getConnState();

    LoginSession getLoginSession();
    void close();

    /**
     * onLoginFailed and onKickOff carry only a numeric code. onCookieChanged adds text alongside the
     * code.
     */
    interface StatusListener {
        void onLoginSuccess();

        void onLoginFailed(int code);

        void onKickOff(int code);

        void onCookieChanged(int type, String cookie);
    }

    interface PropertyListener {
        void onNetCoverStat(Map<String, String> netCoverStat);

        void onProtoStats(List<Map<String, String>> protoStats);

        void onSessionStat(Map<String, String> sessionStat);
    }
}
