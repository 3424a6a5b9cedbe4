/*
 * Holds boot settings copied once from a Builder: page triggers and an app start time. It also
 * holds a switch read lazily from this plugin's data in the running Apm instance. Setters must run
 * before build, because the constructor reads the builder only then.
 */
package sg.bigo.apm.plugins.boot

import org.json.JSONObject
import sg.bigo.apm.Apm

class BootConfig(builder: Builder) {

    companion object {

    }

    /**
     * Null when setPaths was never called; path turns that into an empty list.
     */
    private val paths: List<BootPageTrigger>? = builder.getPaths()

    val path: List<BootPageTrigger>
        get() = paths ?: emptyList()

    private val appStartTimeMs: Long = builder.getAppStartTime()

    val appStartTime: Long
        get() = appStartTimeMs

    /**
     * Evaluated on the first read of dynamicConfig, not at construction. If getPlugin finds no
     * AppBootPlugin, the result is null and the switch defaults to on.
     */
    private val dynamicConfigLazy: Lazy<JSONObject?> = lazy {
        val config = Apm.requireInstance().config
        Apm.requireInstance().getPlugin(AppBootPlugin::class.java)?.let { config.getPluginData(it.name) }
    }

    /**
     * 根据动态配置确定是否启用 App启动
     */
    fun isAppBootEnabled(): Boolean {
        return dynamicConfig?.optBoolean("app-boot", true) ?: true
    }

    private val dynamicConfig: JSONObject? by dynamicConfigLazy

    class Builder {
        private var paths: List<BootPageTrigger>? = null

        private var appStartTime: Long = 0

        fun getPaths(): List<BootPageTrigger>? {
            return paths
        }

        fun getAppStartTime(): Long {
            return appStartTime
        }

        // 设置应用启动时间（elapsedRealtime）
        // 单位ms
        fun setAppStartTime(appStartTime: Long) {
            this.appStartTime = appStartTime
        }

        fun setPaths(vararg paths: BootPageTrigger) {
            this.paths = paths.toList()
        }

        fun build(): BootConfig {
            return BootConfig(this)
        }
    }
}
