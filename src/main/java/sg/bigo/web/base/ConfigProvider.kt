package sg.bigo.web.base

/**
 * The app's say on whether its cloud config switches the web engine on (NimbusCloudSetting).
 */
interface ConfigProvider {
    fun isProviderEnabled(): Boolean
}
