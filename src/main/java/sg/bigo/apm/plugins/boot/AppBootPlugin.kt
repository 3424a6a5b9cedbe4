/*
 * Names the BootMonitor plugin AppBootPlugin and lets callers build its BootConfig with a builder
 * lambda.
 */
package sg.bigo.apm.plugins.boot

class AppBootPlugin(config: BootConfig) : BootMonitor(config) {

    companion object {
    }

    constructor(configBuilder: BootConfig.Builder.() -> Unit) : this(BootConfig.Builder().apply(configBuilder).build())

    override fun getName(): String = "AppBootPlugin"
}
