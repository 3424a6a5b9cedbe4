/*
 * Immutable snapshot of a ConfigBuilder: mode and flags are copied at construction, and the
 * isTest, isRelease and isDev properties compare against that fixed mode.
 */
package sg.bigo.apm

import org.json.JSONObject
import sg.bigo.apm.base.PluginDataSource

class ApmConfig private constructor(builder: ConfigBuilder) {
    val mode: Mode = builder.mode

    @Suppress("MemberVisibilityCanBePrivate")
    val isTest: Boolean
        get() = mode == Mode.TEST

    val isRelease: Boolean
        get() = mode == Mode.RELEASE

    val isDev: Boolean
        get() = mode == Mode.DEV

    private val dataSource = builder.dataSource

    val isAnalyseEnabled: Boolean = builder.analyseEnabled
    val isLogDisabled: Boolean = builder.logDisabled
    val isAlwaysDumpStack: Boolean = builder.alwaysDumpStack
    val isMemInfoCollectDisabled: Boolean = builder.memInfoCollectDisabled

    /**
     * Looks up per-plugin JSON from the data source; returns null when no data source was set.
     */
    fun getPluginData(plugin: String): JSONObject? = dataSource?.getPluginConfig(plugin)

    class ConfigBuilder {
        // With nothing set, the mode defaults to RELEASE and every flag is off.
        var mode: Mode = Mode.RELEASE
        var analyseEnabled = false
        var logDisabled = false
        var alwaysDumpStack = false
        var memInfoCollectDisabled = false
        var dataSource: PluginDataSource? = null
            private set

        fun build() = ApmConfig(this)
    }
}
