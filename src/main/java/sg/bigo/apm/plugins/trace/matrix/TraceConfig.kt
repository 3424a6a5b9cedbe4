package sg.bigo.apm.plugins.trace.matrix

class TraceConfig internal constructor(builder: TraceConfigBuilder) {

    val frameThresholdMs = builder.frameThresholdMs
    val isDebug: Boolean = builder.isDebug
    val maxTotalReports = builder.maxTotalReports
    val maxStackReports = builder.maxStackReports

    class TraceConfigBuilder {

        var frameThresholdMs: Int = 700

        /**
         * Limits are val, so a builder block can set only the threshold and the debug flag.
         */
        val maxTotalReports = 20

        val maxStackReports = 5

        var isDebug = false

        internal fun build() = TraceConfig(this)
    }
}
