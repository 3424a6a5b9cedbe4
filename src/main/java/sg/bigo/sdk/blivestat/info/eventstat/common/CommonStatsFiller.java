/*
 * Populates an AbstractCommonStats header for outgoing statistics from the ConfigProvider's app
 * info, the global StatConfig, device and system helpers, and Android Build values.
 * fillCommonStats first copies shared identity fields, then the fields chosen by instanceof
 * checks. It then calls fillUserState, which exchanges login_state, userId or uid64 with values
 * held in UserIdentity. Last, it fills the device, locale and network fields and the advertising
 * id through setGaid. fillUserState has to run after the type-specific fields are copied, because
 * it compares and swaps those values. The instanceof checks are independent rather than chained,
 * so an object that matches several of them receives every matching block.
 */
package sg.bigo.sdk.blivestat.info.eventstat.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;

import sg.bigo.sdk.blivestat.ad.ConfigProvider;
import sg.bigo.sdk.blivestat.ad.StatConfig;
import sg.bigo.sdk.blivestat.device.DeviceInfo;
import sg.bigo.sdk.blivestat.device.SystemInfo;
import sg.bigo.sdk.blivestat.device.UserIdentity;
import sg.bigo.sdk.blivestat.state.IntervalConfig;

public class CommonStatsFiller {
    /**
     * Copies the advertising id into gaid for the five types checked here. Any other
     * AbstractCommonStats type keeps its gaid untouched.
     */
    private static void setGaid(AbstractCommonStats commonStats, ConfigProvider configProvider) {
        if (commonStats instanceof BigoCommonStats) {
            ((BigoCommonStats) commonStats).gaid = configProvider.getAppInfo().getAdvertisingId();
        }
        if (commonStats instanceof LikeCommonStats) {
            ((LikeCommonStats) commonStats).gaid = configProvider.getAppInfo().getAdvertisingId();
        }
        if (commonStats instanceof IndigoCommonStats) {
            ((IndigoCommonStats) commonStats).gaid = configProvider.getAppInfo().getAdvertisingId();
        }
        if (commonStats instanceof KsingCommonStats) {
            ((KsingCommonStats) commonStats).gaid = configProvider.getAppInfo().getAdvertisingId();
        }
        if (commonStats instanceof BayernCommonStats) {
            ((BayernCommonStats) commonStats).gaid = configProvider.getAppInfo().getAdvertisingId();
        }
    }

    public static void fillCommonStats(Context context, AbstractCommonStats commonStats, ConfigProvider configProvider) {
        // A null stats object ends the call with nothing written.
        if (commonStats == null) {
            return;
        }
        // deviceId starts as DeviceInfo.getAppKey(). It is replaced by
        // SystemInfo.getDeviceId(context) further down only when this value is null or empty.
        commonStats.deviceId = DeviceInfo.getAppKey();
        // With a null provider, every app-info field in this block keeps its prior value.
        if (configProvider != null) {
            // This uid does not survive the call: fillUserState overwrites it with
            // DeviceInfo.getUid(configProvider).
            commonStats.uid = configProvider.getAppInfo().getUid();
            commonStats.imei = configProvider.getAppInfo().getImei();
            commonStats.imsi = configProvider.getAppInfo().getImsi();
            commonStats.hdid = configProvider.getAppInfo().getHdid();
            commonStats.sdk_version = configProvider.getAppInfo().getYySDKVer();
            String mac = configProvider.getAppInfo().getMac();
            // The MAC is lowercased so one address reports a single form, for example "AA:BB"
            // becomes "aa:bb". A null MAC stays null.
            commonStats.mac = mac == null ? null : mac.toLowerCase();
            // Stored as one byte for the wire: 1 when the app info reports debug, 0 otherwise.
            commonStats.debug = (byte) (configProvider.getAppInfo().isDebug() ? 1 : 0);
            commonStats.country = configProvider.getAppInfo().getCountryCode();
            if (commonStats instanceof LikeCommonStats) {
                LikeCommonStats likeCommonStats = (LikeCommonStats) commonStats;
                likeCommonStats.viewer_gender = configProvider.getAppInfo().getViewerGender();
                likeCommonStats.market_source = configProvider.getAppInfo().getMarketSource();
                // fillUserState may later exchange this login_state with the seed stored in
                // UserIdentity.
                likeCommonStats.login_state = configProvider.getAppInfo().getLoginState();
                likeCommonStats.appsflyerId = configProvider.getAppInfo().getAppsflyerId();
            }
            if (commonStats instanceof BigoCommonStats) {
                BigoCommonStats bigoCommonStats = (BigoCommonStats) commonStats;
                bigoCommonStats.appsflyerId = configProvider.getAppInfo().getAppsflyerId();

                // Header params are merged into reserve, and any entry whose key or value is null
                // or empty is skipped. A key already present in reserve is overwritten by the
                // header value.
                Map<String, String> headerParams = configProvider.getHeaderParams();
                if (headerParams != null && !headerParams.isEmpty()) {
                    for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                        if (!(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue()))) {
                            bigoCommonStats.reserve.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
            if (commonStats instanceof HelloCommonStats) {
                ((HelloCommonStats) commonStats).province = configProvider.getAppInfo().getProvince();
            }
            if (commonStats instanceof FireCommonStats) {
                ((FireCommonStats) commonStats).province = configProvider.getAppInfo().getProvince();
                ((FireCommonStats) commonStats).uid64 = configProvider.getAppInfo().getUid64();
            }
            if (commonStats instanceof IndigoCommonStats) {
                IndigoCommonStats indigoCommonStats = (IndigoCommonStats) commonStats;
                indigoCommonStats.userId = configProvider.getAppInfo().getUserId();
                indigoCommonStats.userType = configProvider.getAppInfo().getUserType();
                indigoCommonStats.linkType = configProvider.getAppInfo().getLinkType();
                indigoCommonStats.accountCountryCode = configProvider.getAppInfo().getAccountCountryCode();
                indigoCommonStats.simCountryCode = configProvider.getAppInfo().getSIMCountryCode();
                indigoCommonStats.uid64 = configProvider.getAppInfo().getUid64();
            }
            /// Cupid: uid64
            if (commonStats instanceof CupidCommonStats) {
                // The Cupid, Ksing and Bayern blocks read appsflyerId, header params and uid64
                // from the global StatConfig.getConfig(), not from the configProvider argument.
                // Their header merge uses the same empty-key and empty-value filter as above.
                CupidCommonStats cupidCommonStats = (CupidCommonStats) commonStats;
                cupidCommonStats.appsflyerId = StatConfig.getConfig().getAppInfo().getAppsflyerId();
                Map<String, String> headerParams = StatConfig.getConfig().getHeaderParams();
                if (headerParams != null && !headerParams.isEmpty()) {
                    for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                        if (!(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue()))) {
                            cupidCommonStats.reserve.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // fillUserState compares this uid64 against UserIdentity.getUid64() and may
                // replace it.
                cupidCommonStats.uid64 = StatConfig.getConfig().getAppInfo().getUid64();
            }

            ///  Ksing: uid64
            if (commonStats instanceof KsingCommonStats) {
                KsingCommonStats ksingCommonStats = (KsingCommonStats) commonStats;
                ksingCommonStats.appsflyerId = StatConfig.getConfig().getAppInfo().getAppsflyerId();
                Map<String, String> headerParams = StatConfig.getConfig().getHeaderParams();
                if (headerParams != null && !headerParams.isEmpty()) {
                    for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                        if (!(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue()))) {
                            ksingCommonStats.reserve.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                ksingCommonStats.uid64 = StatConfig.getConfig().getAppInfo().getUid64();
            }
            ///  Bayern: uid64
            if (commonStats instanceof BayernCommonStats) {
                BayernCommonStats bayernCommonStats = (BayernCommonStats) commonStats;
                bayernCommonStats.appsflyerId = StatConfig.getConfig().getAppInfo().getAppsflyerId();
                Map<String, String> headerParams = StatConfig.getConfig().getHeaderParams();
                if (headerParams != null && !headerParams.isEmpty()) {
                    for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                        if (!(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue()))) {
                            bayernCommonStats.reserve.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                bayernCommonStats.uid64 = StatConfig.getConfig().getAppInfo().getUid64();
            }
        }
        // Called after the type-specific copies so the swaps see the login_state, userId and uid64
        // written in this call.
        fillUserState(commonStats, configProvider);
        if (TextUtils.isEmpty(commonStats.deviceId)) {
            commonStats.deviceId = SystemInfo.getDeviceId(context);
        }

        commonStats.os = configProvider.getAppInfo().getOSDesc();
        commonStats.os_version = Build.VERSION.RELEASE;

        // Fields that need a Context are skipped when it is null, so they keep their prior values.
        if (context != null) {
            commonStats.client_version = String.valueOf(SystemInfo.getVersionCode(context));
            commonStats.isp = SystemInfo.getNetworkOperator(context);
            commonStats.channel = configProvider.getAppInfo().getAppChannel();
            commonStats.resolution = DeviceInfo.getScreenKey(context);
            commonStats.dpi = DeviceInfo.getDensityDpi(context);
        }
        // The offset becomes a string by concatenation with an empty string.
        commonStats.tz = DeviceInfo.getTimezoneOffset() + "";
        commonStats.locale = DeviceInfo.getLanguageCode(context);
        commonStats.model = Build.MODEL;
        commonStats.vendor = Build.MANUFACTURER;
        // The interval is stored as text the same way, so an interval of 5 gives appkey "5".
        commonStats.appkey = IntervalConfig.getInterval() + "";
        // guid is requested from DeviceInfo.generateUuid() on every fill, not reused from an
        // earlier call.
        commonStats.guid = DeviceInfo.generateUuid();
        // gaid is written last, after every other field.
        setGaid(commonStats, configProvider);
    }

    // Swaps in the cached user state when it differs from the current one
    private static void fillUserState(AbstractCommonStats commonStats, ConfigProvider configProvider) {
        if (commonStats == null) {
            return;
        }
        // uid is reset on every call from DeviceInfo.getUid(configProvider). Only login_state is
        // swapped below; uid itself stays at this value.
        int uid32 = DeviceInfo.getUid(configProvider);
        commonStats.uid = uid32;
        int storedUid = UserIdentity.getUid();
        // When storedUid is non-zero and differs from uid, login_state and the stored seed trade
        // places. For example, login_state 1 and seed 0 become login_state 0 and seed 1. A storedUid of
        // 0 means no swap.
        if (commonStats.uid != storedUid && storedUid != 0) {
            // Only LikeCommonStats is checked here, so other types get no login_state swap even
            // when the uids differ.
            if (commonStats instanceof LikeCommonStats) {
                int loginState = ((LikeCommonStats) commonStats).login_state;
                ((LikeCommonStats) commonStats).login_state = UserIdentity.getSeed();
                UserIdentity.setSeed(loginState);
            }
        }
        // userId here is the value fillCommonStats just copied. When the provider was null, it is
        // whatever the field already held.
        if (commonStats instanceof IndigoCommonStats) {
            IndigoCommonStats indigoStats = (IndigoCommonStats) commonStats;
            String userId = indigoStats.userId;
            String storedUserId = UserIdentity.getUserId();
            // An empty or equal storedUserId means no swap. Otherwise the stats take storedUserId and the
            // previous userId is stored. uid64 is then set from DeviceInfo.getUid64 in either case.
            if (!TextUtils.isEmpty(storedUserId) && !storedUserId.equals(userId)) {
                ((IndigoCommonStats) commonStats).userId = storedUserId;
                UserIdentity.setUserId(userId);
            }
            indigoStats.uid64 = DeviceInfo.getUid64(configProvider);
        }

        if (commonStats instanceof CupidCommonStats) {
            CupidCommonStats cupidStats = (CupidCommonStats) commonStats;
            long uid64 = cupidStats.uid64;
            long storedUid64 = UserIdentity.getUid64();
            // Same exchange for uid64, with 0 from UserIdentity.getUid64 meaning no swap. The Ksing and Bayern
            // blocks below behave identically.
            if (uid64 != storedUid64 && storedUid64 != 0) {
                ((CupidCommonStats) commonStats).uid64 = storedUid64;
                UserIdentity.setUid64(uid64);
            }
        }

        if (commonStats instanceof KsingCommonStats) {
            KsingCommonStats ksingStats = (KsingCommonStats) commonStats;
            long uid64 = ksingStats.uid64;
            // The Cupid, Ksing and Bayern blocks all read and write the same uid64 value in
            // UserIdentity.
            long storedUid64 = UserIdentity.getUid64();
            if (uid64 != storedUid64 && storedUid64 != 0) {
                ((KsingCommonStats) commonStats).uid64 = storedUid64;
                UserIdentity.setUid64(uid64);
            }
        }

        if (commonStats instanceof BayernCommonStats) {
            BayernCommonStats bayernStats = (BayernCommonStats) commonStats;
            long uid64 = bayernStats.uid64;
            long storedUid64 = UserIdentity.getUid64();
            if (uid64 != storedUid64 && storedUid64 != 0) {
                ((BayernCommonStats) commonStats).uid64 = storedUid64;
                UserIdentity.setUid64(uid64);
            }
        }
    }
}
