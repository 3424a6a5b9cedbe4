package sg.bigo.apm.plugins.memoryinfo.data

import sg.bigo.apm.base.MapConvertible

/**
 * The device's memory from ActivityManager.getMemoryInfo, in KB.
 */
class SysInfo(
    private val totalSize: Int,
    val availableSize: Int,
    private val isLowMemory: Boolean
) : MapConvertible {
    fun isValid() = totalSize > 0 && availableSize > 0

    override fun toMap(): Map<String, String> = mapOf(
        "sys_total" to "$totalSize",
        "sys_available" to "$availableSize",
        "sys_low_memory" to "$isLowMemory"
    )
}
