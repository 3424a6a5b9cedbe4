package sg.bigo.stalar.component.webview.nimbus.config

/**
 * Whether WebViewActivity prefetches its page through AsyncLoader: the Nimbus cloud setting must
 * enable the provider and its "async_load".
 */
object AsyncLoaderConfig {
    fun isEnabled(): Boolean = NimbusCloudSetting.isProviderEnabled()

    fun isPreloadEnabled(): Boolean = NimbusCloudSetting.isAsyncLoad
}
