package sg.bigo.apm.plugins.memoryinfo.data

import sg.bigo.apm.base.MapConvertible

/**
 * The process's PSS from ActivityManager.getProcessMemoryInfo, in KB.
 */
class PssInfo(
    private val totalMemUsage: Int,
    private val dalvikMemUsage: Int,
    private val nativeMemUsage: Int,
    private val graphicsMemUsage: Int,
    private val otherMemUsage: Int
) : MapConvertible {
    override fun toMap(): Map<String, String> = mapOf(
        "pss_total" to "$totalMemUsage",
        "pss_dalvik" to "$dalvikMemUsage",
        "pss_native" to "$nativeMemUsage",
        "pss_graphics" to "$graphicsMemUsage",
        "pss_other" to "$otherMemUsage"
    )
}
