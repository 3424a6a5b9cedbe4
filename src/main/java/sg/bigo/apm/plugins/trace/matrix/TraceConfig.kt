package sg.bigo.apm.plugins.trace.matrix

class TraceConfig internal constructor(builder: TraceConfigBuilder) {

    val frameThresholdMs = builder.frameThresholdMs
    val isForegroundOnly: Boolean = builder.isForegroundOnly
    val maxTotalReports = builder.maxTotalReports
    val maxStackReports = builder.maxStackReports

    class TraceConfigBuilder {

        var frameThresholdMs: Int = 700

        /**
         * Limits are val, so a builder block can set only the threshold and the foreground flag.
         */
        val maxTotalReports = 20

        val maxStackReports = 5

        var isForegroundOnly = false

        internal fun build() = TraceConfig(this)
    }
}
