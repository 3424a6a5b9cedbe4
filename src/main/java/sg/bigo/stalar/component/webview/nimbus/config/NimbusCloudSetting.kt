/*
 * Holds four values parsed from the nimbusConfig JSON setting when the object is first accessed,
 * and then registers itself with WebEngineConfiger as the ConfigProvider. If the setting is empty
 * or unparsable, the defaults stay in place: group 1 and every flag false. The values are never
 * refreshed after that first read, and isProviderEnabled reports true only for group 2.
 */
package sg.bigo.stalar.component.webview.nimbus.config

import app.log.Logger
import org.json.JSONObject

import sg.bigo.stalar.component.config.MySettings
import sg.bigo.web.base.ConfigProvider
import sg.bigo.web.base.WebEngineConfiger

object NimbusCloudSetting : ConfigProvider {
    private var group = 1
    private var asyncLoad = false
    private var emptyKeyFlag = false
    private var resourceCache=false

    init {
        // Parsing runs before setProvider, so the provider is registered already holding its
        // parsed values.
        updateCloudSetting()
        WebEngineConfiger.setProvider(this)
    }

    private fun updateCloudSetting() {
        var data: String? = null
        try {
            data = MySettings.nimbusConfig;
            if (data == null || data.isEmpty()) {
                Logger.info("NimbusCloudSetting", "Get cloud config empty.")
                return
            }
            Logger.info("NimbusCloudSetting", "updateCloudSetting: $data")
            val object_data = JSONObject(data)


            // The opt getters fall back to defaults key by key, so a missing key causes no
            // failure. Invalid JSON makes the JSONObject constructor throw before any assignment,
            // which leaves every default in place.
            this.group = object_data.optInt("group", 1)
            this.asyncLoad = object_data.optBoolean("async_load", false)
            this.emptyKeyFlag = object_data.optBoolean("", false)
            this.resourceCache = object_data.optBoolean("resource_cache", false)
        } catch (e: Throwable) {
            Logger.error("NimbusCloudSetting", "update filed ($data): ${e.message}")
        }
    }


    override fun isProviderEnabled(): Boolean {
        // Any group other than 2, including the default 1, disables the provider.
        return group == 2
    }


    val isEmptyKeyFlag: Boolean
        /**
         * 判断是否通过
         * new MutableContextWrapper(context) 创建 WebView
         */
        get() = emptyKeyFlag

    val isResourceCache: Boolean
        /**
         * Value of "resource_cache" in the cloud config.
         */
        get() = resourceCache

    val isAsyncLoad: Boolean
        /**
         * Value of "async_load" in the cloud config.
         */
        get() = asyncLoad
}
