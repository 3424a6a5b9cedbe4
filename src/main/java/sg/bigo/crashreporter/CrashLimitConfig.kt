/*
 * Holds a count, a window (three days by default) and a deadline (unbounded by default).
 */
package sg.bigo.crashreporter

class CrashLimitConfig(
    val maxCount: Int = 20,
    val windowMillis: Long = 3 * 24 * 3600 * 1000L,
    val deadline: Long = Long.MAX_VALUE
)
