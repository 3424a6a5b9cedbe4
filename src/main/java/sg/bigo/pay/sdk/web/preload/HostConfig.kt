package sg.bigo.pay.sdk.web.preload

/**
 * One host's preload config as getPreloadConfig returns it: its pages' cdn URLs go to the web cache.
 */
data class HostConfig(val host: String, val versionCode: Int, val pages: List<ConfigPage>?)
