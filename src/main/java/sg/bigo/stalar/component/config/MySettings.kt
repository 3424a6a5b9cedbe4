/*
 * Acts as the single settings entry point: every IMySettings property, the key lookup and contains
 * operators, and updateSettings are forwarded unchanged to one backing implementation. That
 * implementation is DebugSettings when isReleaseBuild is false and ReleaseSettings otherwise, so
 * callers use the same interface in both build types. MySettings keeps no values of its own, so
 * any caching or refresh behaviour belongs to the chosen delegate.
 */
package sg.bigo.stalar.component.config

import app.settings.data.SettingsData
import sg.bigo.stalar.isReleaseBuild

object MySettings : IMySettings {
    /**
     * Chosen once, when the object is first used. A later change in isReleaseBuild would not
     * switch the delegate for the rest of the process.
     */
    private val delegate: IMySettings =
        if (!isReleaseBuild) DebugSettings else ReleaseSettings

    /**
     * Each getter is a custom get() with no backing field. Every read therefore goes back to the
     * delegate and sees its current value, not a snapshot taken at startup.
     */
    override val nativeWebviewSwitchAfter21_05_1: Boolean
        get() = delegate.nativeWebviewSwitchAfter21_05_1

    override val nativeWebviewSwitch: Boolean
        get() = delegate.nativeWebviewSwitch

    override val externalImageSwitchAfter21_11_1: Boolean
        get() = delegate.externalImageSwitchAfter21_11_1

    override val externalImageSwitchAfter21_06_3: Boolean
        get() = delegate.externalImageSwitchAfter21_06_3

    override val webviewSupportConfig: String
        get() = delegate.webviewSupportConfig

    override val keyAbAppCouponPattern: Long
        get() = delegate.keyAbAppCouponPattern

    override val routerStatMaxSize: Long
        get() = delegate.routerStatMaxSize

    override val recommendRequestSizeConfig: Long
        get() = delegate.recommendRequestSizeConfig

    override val recommendPreloadExtentAfter: Long
        get() = delegate.recommendPreloadExtentAfter

    override val appUpdateConfig: String
        get() = delegate.appUpdateConfig

    override val cartAddOnUrlConfig: String
        get() = delegate.cartAddOnUrlConfig

    override val hostProxyWhitelist: String
        get() = delegate.hostProxyWhitelist

    override val nimbusConfig: String
        get() = delegate.nimbusConfig

    override val profileShowUnpaidOrderSwitch: Boolean
        get() = delegate.profileShowUnpaidOrderSwitch

    override val themeConfig: String
        get() = delegate.themeConfig

    override val baseAPMSwitch: String
        get() = delegate.baseAPMSwitch

    override val uploadLogAfterCrash: Boolean
        get() = delegate.uploadLogAfterCrash

    override val webViewHostProxyConfig: String
        get() = delegate.webViewHostProxyConfig

    override val apiHostReplaceConfig: String
        get() = delegate.apiHostReplaceConfig

    override val keyAndroidOnlinePayPreWarm: Boolean
        get() = delegate.keyAndroidOnlinePayPreWarm

    override val keyOnlinePayResultWaitTime: Long
        get() = delegate.keyOnlinePayResultWaitTime

    override val keyLoginType: Long
        get() = delegate.keyLoginType

    override val externalImageConfig: Boolean
        get() = delegate.externalImageConfig

    override val externalImageConfigV2: Boolean
        get() = delegate.externalImageConfigV2

    override val webViewSDkConfig: String
        get() = delegate.webViewSDkConfig

    override val webViewSDkBlackHost: String
        get() = delegate.webViewSDkBlackHost

    override val webViewSDkWhiteHost: String
        get() = delegate.webViewSDkWhiteHost

    override val webCacheConfig: String
        get() = delegate.webCacheConfig

    override val webCacheSwitch: Long
        get() = delegate.webCacheSwitch

    /**
     * A null result comes straight from the delegate; nothing here substitutes a default for a
     * missing key.
     */
    override operator fun get(key: String): String? {
        return delegate[key]
    }

    override operator fun contains(key: String): Boolean {
        return delegate.contains(key)
    }

    /**
     * The delegate never changes, so an update always reaches the same instance that later reads
     * come from.
     */
    override fun updateSettings(settingsChange: SettingsData) {
        delegate.updateSettings(settingsChange)
    }
}
