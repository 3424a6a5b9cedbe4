package sg.bigo.bigowebsocket.linkdwrapper;

import androidx.annotation.NonNull;

import app.longlink.CallbackRequest;
import app.longlink.SeqRequest;
import app.longlink.UrlResolver;

import java.util.List;
import java.util.Map;

/**
 * Connection handle returned by WrapperFactory.createWrapper. getTransport is declared never to
 * return null.
 */
public interface LinkdConnection {
    void setAutoReconnect(boolean autoReconnect);

    void send(@NonNull SeqRequest request);

    void login(UrlResolver resolver, LoginInfo info, StatusListener callback);
    void setPushListener(PropertyListener listener);

    void registerPush(int type, CallbackRequest request);

    @NonNull LinkdConnState getTransport();

    LoginSession getDispatcher();
    void close();

    /**
     * onError and onStatus carry only a numeric code. onErrorMessage adds text alongside the code.
     */
    interface StatusListener {
        void onConnected();

        void onError(int code);

        void onStatus(int code);

        void onErrorMessage(int code, String msg);
    }

    interface PropertyListener {
        void onUpdated(Map<String, String> opt);

        void onListUpdated(List<Map<String, String>> data);

        void onRemoved(Map<String, String> opt);
    }
}
