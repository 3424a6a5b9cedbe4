/*
 * Holds the UI-block plugin's settings from a Builder, plus per-plugin JSON from the Apm config
 * whose "ui-block" flag can turn the check off. If that data is missing, the check stays on.
 */
package sg.bigo.apm.plugins.uiblock

import org.json.JSONObject
import sg.bigo.apm.Apm

/**
 * Description : UI Block检查的配置
 */
class BlockConfig(builder: Builder) {
    val enabled: Boolean = builder.enabled
    val thresholdMillis: Int = builder.thresholdMillis

    /**
     * The data is read once, on first access, and requireInstance needs Apm to be set up by then.
     */
    private val dynamicConfig: JSONObject? by lazy {
        val config = Apm.requireInstance().config
        Apm.requireInstance().getPlugin(UiBlockMonitor::class.java)?.let { config.getPluginData(it.name) }
    }

    val isUiBlockEnabled: Boolean
        get() = dynamicConfig?.optBoolean("ui-block", true) ?: true

    class Builder {
        var thresholdMillis = 3000
        var enabled = false
        fun build(): BlockConfig {
            return BlockConfig(this)
        }
    }
}
