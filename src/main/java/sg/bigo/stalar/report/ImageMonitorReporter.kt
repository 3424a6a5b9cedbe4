package sg.bigo.stalar.report

import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.SLog

object ImageMonitorReporter {
    fun reportImage(url: String?, fileSize: Int?) {
        val map = mapOf<String, String>(
            "type" to "1",
            "url" to (url ?: ""),
            "file_size" to (fileSize?.toString() ?: "0")
        )

        StatReporter.reportImmediate("", map)
        SLog.info(
            "ImageMonitorReporter",
            "type: 1\turl: $url \tfile_size: $fileSize"
        )
    }
}
