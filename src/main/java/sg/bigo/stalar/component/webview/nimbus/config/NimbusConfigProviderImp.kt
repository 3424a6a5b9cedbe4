/*
 * Gathers the settings NimbusSDKInitManager needs: host whitelist and blacklist, a debug flag, and
 * three flags passed through from NimbusCloudSetting. The lists and the debug flag are computed
 * once per instance, on first access. The three flags are read from NimbusCloudSetting on every
 * call, and the first such read runs that object's parsing.
 */
package sg.bigo.stalar.component.webview.nimbus.config

import sg.bigo.stalar.EnvStateChecks
import sg.bigo.stalar.component.config.MySettings
import sg.bigo.stalar.component.sp.DebugEnvPrefs
import sg.bigo.stalar.component.webview.WebViewConfig

class NimbusConfigProviderImp {
    val whiteList by lazy {
        WebViewConfig.parseWhiteUrls(MySettings.webViewSDkWhiteHost)
    }
    val blackList by lazy {
        WebViewConfig.parseBlackUrls(MySettings.webViewSDkBlackHost)
    }
    /**
     * If a debug environment index is stored, its release flag decides; otherwise the app's
     * environment check does. Debug means not release.
     */
    val isDebug by lazy { if (DebugEnvPrefs.hasEnvIndex()) !DebugEnvPrefs.isReleaseEnv else !EnvStateChecks.isReleaseEnv() }

    val isResourceCache: Boolean
        get() = NimbusCloudSetting.isResourceCache

    val isEmptyKeyFlag: Boolean
        get() = NimbusCloudSetting.isEmptyKeyFlag

    val isAsyncLoad: Boolean
        get() = NimbusCloudSetting.isAsyncLoad
}
