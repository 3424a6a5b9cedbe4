package sg.bigo.bigohttp.callbacks;

/**
 * Longitude and latitude are ints; every other value is a string.
 */
public interface DeviceInfoProvider {

    String getSessionId();

    String getDeviceId();

    String getVersionCode();

    int getLongitude();

    String getLanguage();

    String getCity();

    String getVersionName();

    String getProvince();

    String getNetworkType();

    String getCountry();

    String getIsp();

    int getLatitude();

    String getChannel();
}
