/*
 * Holds four process memory figures. Only vmRss is public, because PageTimeline compares it to
 * pick the peak sample. toMap writes all four under keys with a vm_ prefix.
 */
package sg.bigo.apm.plugins.memoryinfo.data

import sg.bigo.apm.base.MapConvertible

class VmStat(
    private val vmSize: Int,
    private val vmPeak: Int,
    val vmRss: Int,
    private val vmHwm: Int
) : MapConvertible {
    override fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("vm_size", vmSize.toString())
            put("vm_peak", vmPeak.toString())
            put("vm_rss", vmRss.toString())
            put("vm_hwm", vmHwm.toString())
        }
    }
}
