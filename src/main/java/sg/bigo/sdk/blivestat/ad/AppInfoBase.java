/*
 * Gives most AppInfo getters a fixed default, so an implementor overrides only what it tracks.
 * StatConfig's built-in config extends it with an anonymous subclass.
 */
package sg.bigo.sdk.blivestat.ad;

/**
 * Defaults are empty strings, 0 or false. A subclass must still supply getUid, getUserId,
 * getUserType, getLinkType, getAdvertisingId, getAppKey, getHdid, getMac, isDebug and
 * getCountryCode.
 */
public abstract class AppInfoBase implements AppInfo {

    /**
     * getUid64 defaults to 0 on its own, so a subclass that overrides only getUid still reports 0
     * here.
     */
    @Override
    public long getUid64() {
        return 0;
    }

    @Override
    public int getLoginState() {
        return 0;
    }

    @Override
    public boolean isRooted() {
        return false;
    }

    @Override
    public String getAppChannel() {
        return "";
    }

    @Override
    public String getAccountCountryCode() {
        return "";
    }

    @Override
    public String getSIMCountryCode() {
        return "";
    }

    @Override
    public String getImei() {
        return "";
    }

    @Override
    public String getImsi() {
        return "";
    }

    @Override
    public String getViewerGender() { return ""; }

    @Override
    public String getProvince() { return ""; }

    @Override
    public int getLongitude() {
        return 0;
    }

    @Override
    public int getLatitude() {
        return 0;
    }

    @Override
    public String getMarketSource() {
        return "";
    }

    /**
     * Unlike the other string defaults this is not empty: the OS type is "0", which
     * StaticsInfoFiller writes into the record's sys field.
     */
    @Override
    public String getOSType() {
        return "0";
    }

    /**
     * Also non-empty: the OS description is "Android".
     */
    @Override
    public String getOSDesc() {
        return "Android";
    }

    /// Appsflyer ID
    @Override
    public String getAppsflyerId() {
        return "";
    }

    @Override
    public long getAdjustedTs() {
        return 0;
    }

    @Override
    public String getYySDKVer() { return ""; };

    @Override
    public boolean isForceDebug() { return false; };

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public String getHdidV2() {
        return "";
    }
}
