package sg.bigo.apm.plugins.fps

import sg.bigo.apm.base.MapConvertible
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.plugins.fps.frame.PageStat

class FPSStat(fpsItem: PageStat) : MonitorEvent(), MapConvertible {
    /**
     * Copies the fields into a new PageStat, so later setter calls on fpsItem leave this event
     * unchanged. The sample entries themselves are shared.
     */
    var item: PageStat = PageStat().apply {
        setPage(fpsItem.getPage())
        setAvgFPS(fpsItem.getAvgFPS())
        setMaxFPS(fpsItem.getMaxFPS())
        setMinFPS(fpsItem.getMinFPS())
        setCollectTime(fpsItem.getCollectTime())
        getSamples().addAll(fpsItem.getSamples())
    }

    override val title: String
        get() = "FPS"

    /**
     * Samples are not included, and "tag" is always "FPS".
     */
    override fun toMap(): Map<String, String> {
        return HashMap<String, String>().apply {
            put("page", item.getPage())
            put("avg", item.getAvgFPS().toString())
            put("max", item.getMaxFPS().toString())
            put("min", item.getMinFPS().toString())
            put("col", item.getCollectTime().toString())
            put("tag", (title).toString())
        }
    }

    override fun toString(): String {
        return "fps: $item"
    }
}
