/*
 * Holds the crash reporter's on/off switch and its per-tag and overall report limits.
 */
package sg.bigo.crashreporter.config

class ReporterSettings(
    val enabled: Boolean = true,
    val maxReportsPerTag: Int = 5,
    val maxTotalReports: Int = 20,
) {
    constructor() : this(true, 5, 20)
}
