package sg.bigo.bigohttp.callbacks;

/**
 * Platform and network type are ints; every other value is a string.
 */
public interface DeviceInfoProvider {

    String getAppName();

    String getDeviceId();

    String getVersionCode();

    int getPlatform();

    String getLanguage();

    String getCountry();

    String getChannel();

    String getProvince();

    String getOsVersion();

    String getUid();

    String getToken();

    int getNetworkType();

    String getUserAgent();
}
