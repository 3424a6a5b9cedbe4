/*
 * Fills the shared header fields of a StaticsInfo in place from the clock, device and system info
 * and the given ConfigProvider, then returns the same object. Provider fields are skipped when it
 * is null, and a HeadBaseStaticsInfo gets three more fields.
 */
package sg.bigo.sdk.blivestat.info.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

import sg.bigo.sdk.blivestat.ad.ConfigProvider;
import sg.bigo.sdk.blivestat.device.DeviceInfo;
import sg.bigo.sdk.blivestat.device.SystemInfo;
import sg.bigo.sdk.blivestat.device.UserIdentity;
import sg.bigo.sdk.blivestat.info.basestat.proto.HeadBaseStaticsInfo;
import sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo;
import sg.bigo.sdk.blivestat.state.IntervalConfig;

public class StaticsInfoFiller {
    public static StaticsInfo fillCommonInfo(Context ctx, StaticsInfo info, ConfigProvider configProvider) {
        // appkey takes the IntervalConfig value as a string, while deviceid below takes
        // DeviceInfo.getAppKey.
        info.appkey = IntervalConfig.getInterval() + "";
        info.time = String.valueOf(SystemInfo.getCurrentTimeSeconds());
        info.ver = SystemInfo.getVersionCode(ctx) + "";
        // A new random UUID per call, so filling the same record twice changes its guid.
        info.guid = UUID.randomUUID().toString();
        info.net = DeviceInfo.getNetworkType(ctx) + "";
        info.sjp = DeviceInfo.getManufacturer(ctx);
        info.sjm = DeviceInfo.getModel(ctx);
        info.mbos = DeviceInfo.getOsVersion();
        info.mbl = DeviceInfo.getLocaleTag();
        info.sr = DeviceInfo.getResolution(ctx);
        info.ntm = DeviceInfo.getSimOperator(ctx);
        info.aid = DeviceInfo.getAndroidId(ctx);
        info.deviceid = DeviceInfo.getAppKey();

        if(configProvider != null){
            info.from = configProvider.getAppInfo().getAppChannel();
            info.sys = configProvider.getAppInfo().getOSType();
            info.imei = configProvider.getAppInfo().getImei();
            info.mac = configProvider.getAppInfo().getMac();
            info.hdid =configProvider.getAppInfo().getHdid();
            // uid comes from UserIdentity rather than the provider, yet it is only set when a
            // provider is given.
            info.uid = UserIdentity.getIdentityKey();
            info.alpha = configProvider.getAppInfo().isDebug() ? "1":"0";
            info.countryCode = configProvider.getAppInfo().getCountryCode();
        }

        // TextUtils.isEmpty covers both null and "", so either one triggers the SystemInfo
        // fallback.
        if (TextUtils.isEmpty(info.deviceid)) {
            // deviceid为空时使用备用的设备id
            info.deviceid = SystemInfo.getDeviceId(ctx);
        }

        if (info instanceof HeadBaseStaticsInfo) {
            HeadBaseStaticsInfo headInfo = (HeadBaseStaticsInfo) info;
            headInfo.mcc = SystemInfo.getMobileCountryCode(ctx);
            // SDK_INT is narrowed to a byte, which holds levels up to 127.
            headInfo.sdkversion = (byte) Build.VERSION.SDK_INT;
            headInfo.rom = Build.VERSION.RELEASE;
        }

        return info;
    }

}
