package sg.bigo.stalar.report

import java.util.HashMap
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.SLog

object HomeLoadReporter {
    fun reportHomeLoad(action: Int, url: String? = null, detail: String? = null) {
        SLog.info(
            "HomeLoadReporter",
            "action: $action \turl: $url" + "" + detail
        )
        val map = HashMap<String, String>()
        map["action"] = action.toString()
        map["url"] = url ?: ""
        map["msg"] = detail ?: ""
        StatReporter.reportEvent("", map)
    }
}
