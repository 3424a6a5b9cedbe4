/*
 * Wraps a PageStat as a monitor event titled FPS and flattens it to string pairs for reporting.
 */
package sg.bigo.apm.plugins.fps

import sg.bigo.apm.base.MapConvertible
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.plugins.fps.frame.PageStat

class FPSStat(fpsItem: PageStat) : MonitorEvent(), MapConvertible {
    /**
     * Copies the fields and the sample list into a fresh PageStat, so later changes to the
     * source's fields or list do not alter this event.
     */
    var item: PageStat = PageStat().apply {
        page = fpsItem.page
        avgFPS = fpsItem.avgFPS
        maxFPS = fpsItem.maxFPS
        minFPS = fpsItem.minFPS
        collectTime = fpsItem.collectTime
        samples.addAll(fpsItem.samples)
    }

    override val title: String
        get() = "FPS"

    override fun toMap(): Map<String, String> {
        return HashMap<String, String>().apply {
            put("page", item.page)
            put("avg", item.avgFPS.toString())
            put("max", item.maxFPS.toString())
            put("min", item.minFPS.toString())
            put("col", item.collectTime.toString())
            // The tag entry carries the title, FPS.
            put("tag", (title).toString())
        }
    }

    override fun toString(): String {
        return "fps: $item"
    }
}
