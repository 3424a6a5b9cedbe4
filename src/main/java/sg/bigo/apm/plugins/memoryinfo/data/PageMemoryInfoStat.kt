/*
 * Page report event (type 3): the common fields plus the timeline's fields, built once at
 * construction.
 */
package sg.bigo.apm.plugins.memoryinfo.data

class PageMemoryInfoStat(private val pageMemoryInfo: PageTimeline) :
    MemoryInfoStat(3, "PageMemoryInfo") {

    private val map = createMap().apply {
        putAll(pageMemoryInfo.toMap())
    }

    override fun toMap(): Map<String, String> {
        return map
    }
}
