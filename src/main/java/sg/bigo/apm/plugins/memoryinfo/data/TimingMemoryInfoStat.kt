/*
 * Periodic report event (type 2): the common fields, the recorded page names, and one memory
 * snapshot, built once at construction.
 */
package sg.bigo.apm.plugins.memoryinfo.data

import sg.bigo.apm.plugins.memoryinfo.utils.ActivityNameRing

class TimingMemoryInfoStat(private val memoryInfo: MemoryInfo) :
    MemoryInfoStat(2, "TimingMemoryInfo") {

    private val map = createMap().apply {
        put("pages", ActivityNameRing.getAllNames().toString())
        putAll(memoryInfo.toMap())
    }

    override fun toMap(): Map<String, String> {
        return map
    }
}
