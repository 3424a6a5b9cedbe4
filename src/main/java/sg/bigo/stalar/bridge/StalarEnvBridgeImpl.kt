/*
 * Builds the app environment snapshot the host asks for, wrapping app identity, build flags,
 * server environment, install channel and device details into one StalarAppEnv. The whole assembly
 * runs inside a runnable handed to MainThreadUtils.runOnUiThread, so the callback fires from that
 * runnable rather than directly in getStalarEnv. Every value is read fresh on each call, and
 * nothing is stored between calls.
 */
package sg.bigo.stalar.bridge

import android.os.Build
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils
import sg.bigo.stalar.DeviceInfo as DeviceEnv
import sg.bigo.stalar.EnvStateChecks
import sg.bigo.stalar.ProtocolConstants
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.getApiHost
import sg.bigo.stalar.appName
import sg.bigo.stalar.appPackageName
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.appVersionName
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.bridge2.Build as BuildInfo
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
        // All the readers below run inside this runnable, including the Context-based ChannelUtil
        // and LocationUtils calls. Success is sent only after every part has been built.
        MainThreadUtils.runOnUiThread(Runnable {
            // appVersionCode is widened to Long here, but it is passed as a String in deviceInfo
            // further down.
            val appInfo = StalarInfo(
                appId = 82L,
                packageName = appPackageName,
                versionCode = appVersionCode.toLong(),
                versionName = appVersionName,
                appsflyerDevKey = "YOUR_APP_KEY",
                hdid = ""
            )
            // The four mode flags are copied as they are. More than one of them may be true, since
            // isStableBuild covers both build types one and four.
            val buildInfo = BuildInfo(
                buildType = BuildType(
                    isStable = StartupModes.isStableBuild(),
                    isAlpha = StartupModes.isAlphaBuild(),
                    isInner = StartupModes.isInnerBuild(),
                    isDebug = StartupModes.isDebugBuild()
                ),
                // The build number and the ad report mode are ProtocolConstants' (the BuildConfig
                // stand-in) CODE_74 and CODE_FOUR.
                jenkinsBuildId = ProtocolConstants.CODE_74.toLong(),
                isRelease = isReleaseBuild,
                showDebug = DeviceEnv.debugEnabled,
                adReportMode = ProtocolConstants.CODE_FOUR.toLong()
            )
            // Each Env flag is copied from its own EnvStateChecks call, and apiHost is whatever
            // getApiHost returns at the moment of the call.
            val env = Env(
                isRelease = EnvStateChecks.isReleaseEnv(),
                isTest = EnvStateChecks.isState1(),
                isDev = EnvStateChecks.isState2(),
                isCustom = EnvStateChecks.isState3(),
                isGray = EnvStateChecks.isGrayEnv(),
                isReleaseEu = EnvStateChecks.isState5(),
                isReleaseSg = EnvStateChecks.isState6(),
                apiHost = getApiHost()
            )
            // Any channel reader that returns null is replaced with an empty string, so the host
            // always gets four non-null strings. The result is then written to the warn log under
            // its own tag.
            val channelInfo = ChannelInfo(
                channel = ChannelUtil.getChannel() ?: "",
                preinstall = ChannelUtil.getPreInstall(AppContext.getContext()) ?: "",
                siteId = ChannelUtil.getSiteId(AppContext.getContext()) ?: "",
                afStore = ChannelUtil.getAfStore(AppContext.getContext()) ?: ""
            ).also {
                SLog.warn("log-app-channel", "get channel info - channel:${it.channel}, pre-install:${it.preinstall}, siteId:${it.siteId}, afStore:${it.afStore}")
            }
            // The OS, device and vendor fields come straight from android.os.Build. tz falls back
            // to an empty string when no time zone name is found.
            val deviceInfo = DeviceInfo(
                deviceId = DeviceEnv.getDeviceId(),
                osName = "Android",
                osVersion = Build.VERSION.RELEASE,
                deviceName = Build.DEVICE,
                deviceModel = Build.MODEL,
                appName = appName,
                appIdentifier = appPackageName,
                appVersionName = appVersionName,
                appVersionCode = appVersionCode.toString(),
                localeCountryCode = LocationUtils.getLocationCountryCode(AppContext.getContext(), true),
                localeLanguageCode = LocationUtils.getDefaultLanguageCode(),
                tz = Utils.getTimeZoneName() ?: "",
                androidId = DeviceIdUtils.getAndroidId(AppContext.getContext()),
                vendor = Build.MANUFACTURER
            )
            // Apple login is always reported as unsupported from this side.
            val supportAppleLoginApi = false
            // The parts are combined exactly as built, and no field is checked or defaulted at
            // this step.
            val stalarAppEnv = StalarAppEnv(
                appInfo = appInfo,
                build = buildInfo,
                env = env,
                channel = channelInfo,
                deviceInfo = deviceInfo,
                supportAppleLogin = supportAppleLoginApi
            )
            callback.success(stalarAppEnv)
        })
    }


    companion object {
        private const val TAG = "StalarEnvBridgeImpl"
    }
}
