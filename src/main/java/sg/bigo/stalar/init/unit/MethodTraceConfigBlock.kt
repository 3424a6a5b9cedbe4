/*
 * Supplies the method-trace plugin's builder settings: debug turned off and frameThresholdMs set
 * to 1200.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.apm.plugins.trace.matrix.TraceConfig

internal object MethodTraceConfigBlock : (TraceConfig.TraceConfigBuilder) -> Unit {
    override fun invoke(builder: TraceConfig.TraceConfigBuilder) {
        builder.isDebug = false
        builder.frameThresholdMs = 1200
    }
}
