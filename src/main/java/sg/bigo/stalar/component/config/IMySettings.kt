/*
 * Declares the typed configuration values the app reads, each as a read-only string, flag or long
 * number. IMySettings$$Impl backs every property with one storage key, supplies a fixed default
 * when that key is absent, and fills storage from a remote JSON update.
 */
package sg.bigo.stalar.component.config

import com.bigo.common.settings.api.annotation.ISettings
import com.bigo.common.settings.api.annotation.Settings

/**
 * The storage key "config" is the same prefix that starts the version and content key the
 * implementation uses, followed by this interface's full name.
 */
@Settings(storageKey = "config")
interface IMySettings : ISettings {
    val apiHostReplaceConfig: String

    val appUpdateConfig: String

    val baseAPMSwitch: String

    val cartAddOnUrlConfig: String

    val externalImageConfig: Boolean

    val externalImageConfigV2: Boolean

    val externalImageSwitchAfter21_06_3: Boolean

    val externalImageSwitchAfter21_11_1: Boolean

    val hostProxyWhitelist: String

    val keyAbAppCouponPattern: Long

    val keyAndroidOnlinePayPreWarm: Boolean

    val keyLoginType: Long

    val keyOnlinePayResultWaitTime: Long

    val nativeWebviewSwitch: Boolean

    val nativeWebviewSwitchAfter21_05_1: Boolean

    val nimbusConfig: String

    val profileShowUnpaidOrderSwitch: Boolean

    val recommendPreloadExtentAfter: Long

    val recommendRequestSizeConfig: Long

    val routerStatMaxSize: Long

    val themeConfig: String

    val uploadLogAfterCrash: Boolean

    val webCacheConfig: String

    val webCacheSwitch: Long

    val webViewHostProxyConfig: String

    val webViewSDkBlackHost: String

    val webViewSDkConfig: String

    val webViewSDkWhiteHost: String

    val webviewSupportConfig: String
}
