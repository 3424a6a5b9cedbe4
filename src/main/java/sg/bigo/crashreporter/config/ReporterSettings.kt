package sg.bigo.crashreporter.config

class ReporterSettings(
    val enabled: Boolean = true,
    val count: Int = 5,
    val maxLength: Int = 20,
) {
    /**
     * Repeats the primary defaults, so change both together when a default changes.
     */
    constructor() : this(true, 5, 20)
}
