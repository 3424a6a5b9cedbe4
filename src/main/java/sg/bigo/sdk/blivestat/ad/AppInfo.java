/*
 * Declares the values a host app reports about its user, account, device, location and build,
 * obtained through ConfigProvider.getAppInfo. StatConfig.isDebugMode reads isDebug, and
 * StaticsInfoFiller copies the channel, OS type, IMEI, MAC, hdid, debug flag and country code into
 * each record.
 */
package sg.bigo.sdk.blivestat.ad;

public interface AppInfo {

    int getUid();

    long getUid64();

    int getLoginState();

    boolean isRooted();

    // 渠道号
    String getAppChannel();

    String getAccountCountryCode();

    String getSIMCountryCode();

    String getCountryCode();

    // 用户id
    String getUserId();

    String getUserType();

    // 用户经度
    int getLongitude();

    // 用户纬度
    int getLatitude();

    String getLinkType();

    String getAdvertisingId();

    String getAppsflyerId();

    String getMarketSource();

    String getOSType();

    String getOSDesc();

    long getAdjustedTs();

    String getAppKey();

    String getYySDKVer();

    String getImei();

    String getImsi();

    String getViewerGender();

    String getProvince();

    String getHdid();

    String getMac();

    int getVersionCode();

    boolean isDebug();

    boolean isForceDebug();

    String getHdidV2();
}
