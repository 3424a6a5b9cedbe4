package sg.bigo.liboverwall;

import java.util.Map;

/**
 * Source of the device and session fields copied into AntiBanStatRequest.
 */
public interface StatInfoProvider {

    long getTimestamp();

    int getOverwallVersion();

    String getSessionId();

    Map<String, String> getExtras();

    /**
     * 0 means unknown; pickIndex then hashes the fingerprint, ISP or device id instead.
     */
    int getClientIP();

    String getUid();

    String getSdkVersion();

    String getClientVersion();

    String getDeviceId();
    String getDeviceFingerprint();

    String getModel();

    String getDpi();

    String getOs();

    String getOsVersion();

    String getResolution();

    String getTimeZone();

    String getLocale();

    String getVendor();

    String getCountry();

    long getLat();

    long getLng();

    String getNet();

    String getIsp();
}
