package sg.bigo.bigowebsocket.linkdwrapper;

/**
 * Values copied into ClientInfo and LoginRequest packets on each send.
 */
public interface CommonConfig {
    String getDeviceId();

    String getAppName();

    int getAppVersion();

    String getPackageName();

    String getLanguage();

    String getAppKey();
}
