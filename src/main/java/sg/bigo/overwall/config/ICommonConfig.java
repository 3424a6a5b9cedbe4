/*
 * Abstract set of client attributes used in requests: ids, versions, carrier and country codes,
 * Wi-Fi SSID and request URL. The two platform constants, 0 for Android and 1 for iOS, are
 * annotated @Keep so they survive shrinking. clientIp is returned as an int, not a String.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class ICommonConfig {
    @Keep
    public static final int PLATFORM_ANDROID = 0;
    @Keep
    public static final int PLATFORM_IOS = 1;

    public abstract int appId();

    public abstract int clientIp();

    public abstract int clientVer();

    public abstract String countryCode();

    public abstract String deviceid();

    public abstract String mcc();

    public abstract String mnc();

    public abstract int platform();

    public abstract String requestUrl();

    public abstract long uid();

    public abstract String wifiSSID();
}
