package sg.bigo.stalar.bridge

import android.os.Build
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils
import sg.bigo.stalar.DeviceEnv
import sg.bigo.stalar.EnvStateChecks
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.adReportMode
import sg.bigo.stalar.getApiHost
import sg.bigo.stalar.appName
import sg.bigo.stalar.appPackageName
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.appVersionName
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.jenkinsBuildId
import sg.bigo.stalar.bridge2.BuildInfo
import sg.bigo.stalar.bridge2.BuildType
import sg.bigo.stalar.bridge2.ChannelInfo
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DeviceInfo
import sg.bigo.stalar.bridge2.Env
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.StalarAppEnv
import sg.bigo.stalar.bridge2.StalarEnvBridge
import sg.bigo.stalar.bridge2.StalarInfo
import sg.bigo.stalar.device.DeviceIdUtils
import sg.bigo.stalar.util.ChannelUtil
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.Utils
import sg.bigo.stalar.util.location.LocationUtils

class StalarEnvBridgeImpl : StalarEnvBridge() {

    override fun getStalarEnv(
        req: DefaultReq,
        callback: HostCallback<StalarAppEnv>
    ) {
        SLog.debug(TAG, "nativeGetStalarEnv")
        // Everything below is read on the UI thread, and the callback is also invoked from there,
        // not from the calling thread.
        MainThreadUtils.runOnUiThread(Runnable {
            val appInfo = StalarInfo(
                appId = 82L,
                packageName = appPackageName,
                version = appVersionCode.toLong(),
                versionName = appVersionName,
                enterPageUrl = "YOUR_APP_KEY",
                leavePageUrl = ""
            )
            // The four mode flags are copied as they are. More than one of them may be true, since
            // isMode1 covers both modes one and four.
            val buildInfo = BuildInfo(
                buildType = BuildType(
                    isMode1 = StartupModes.isModeOneOrFour(),
                    isMode2 = StartupModes.isModeTwo(),
                    isMode3 = StartupModes.isModeThree(),
                    isModeOff = StartupModes.isModeDisabled()
                ),
                buildNumber = jenkinsBuildId.toLong(),
                packRelease = isReleaseBuild,
                testVersion = DeviceEnv.debugEnabled,
                engageBuildType = adReportMode.toLong()
            )
            val env = Env(
                test = EnvStateChecks.isState0(),
                test2 = EnvStateChecks.isState1(),
                preview = EnvStateChecks.isState2(),
                preRelease = EnvStateChecks.isState3(),
                special = EnvStateChecks.isState4(),
                evil = EnvStateChecks.isState5(),
                beta = EnvStateChecks.isState6(),
                url = getApiHost()
            )
            // Each channel field that comes back null is sent as "", so every field is always a
            // non-null string.
            val channelInfo = ChannelInfo(
                channel = ChannelUtil.channel ?: "",
                preinstall = ChannelUtil.getPreInstall(AppContext.getContext()) ?: "",
                siteId = ChannelUtil.getSiteId(AppContext.getContext()) ?: "",
                afStore = ChannelUtil.getAfStore(AppContext.getContext()) ?: ""
            ).also {
                SLog.warn("log-app-channel", "get channel info - channel:${it.channel}, pre-install:${it.preinstall}, siteId:${it.siteId}, afStore:${it.afStore}")
            }
            // region is the default country code, while mcc is looked up from the context, so the
            // two can differ.
            val deviceInfo = DeviceInfo(
                deviceId = DeviceEnv.deviceId,
                deviceType = "Android",
                systemVersion = Build.VERSION.RELEASE,
                deviceName = Build.DEVICE,
                deviceModel = Build.MODEL,
                appName = appName,
                bundleId = appPackageName,
                appVersionName = appVersionName,
                appVersionCode = appVersionCode.toString(),
                mcc = LocationUtils.getLocationCountryCode(AppContext.getContext(), true),
                region = LocationUtils.defaultCountryCode,
                timeZone = Utils.timeZoneName ?: "",
                androidId = DeviceIdUtils.getAndroidId(AppContext.getContext()),
                deviceBrand = Build.MANUFACTURER
            )
            // Always false on this platform.
            val supportAppleLoginApi = false
            val stalarAppEnv = StalarAppEnv(
                appInfo = appInfo,
                buildInfo = buildInfo,
                env = env,
                channelInfo = channelInfo,
                deviceInfo = deviceInfo,
                supportAppleLoginApi = supportAppleLoginApi
            )
            callback.success(stalarAppEnv)
        })
    }


    companion object {
        private const val TAG = "StalarEnvBridgeImpl"
    }
}
