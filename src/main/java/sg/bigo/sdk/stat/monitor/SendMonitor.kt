/*
 * Tracks each send of a DataCache batch from startTrace to endTrace and adds the outcome to the
 * daily JSON kept by Monitor. Records are grouped by sender, then by pack type. Each group holds
 * success and failure counts per priority band, an average cost, error messages and event id
 * counts. Free-form counters and errors go under "count" and "error". Each update runs fetchJSON,
 * edits the object, then calls saveJSON under this instance's lock.
 */
package sg.bigo.sdk.stat.monitor

import android.content.Context
import org.json.JSONObject
import sg.bigo.sdk.stat.cache.DataCache
import sg.bigo.sdk.stat.config.Config
import java.net.URLEncoder

class SendMonitor(
    context: Context,
    config: Config,
    onReport: (Map<String, String>) -> Unit
) : Monitor(context, config, onReport) {

    /**
     * In-flight sends keyed by DataCache id; a second startTrace for the same id replaces the
     * first, and endTrace removes the entry.
     */
    private val sendTraceMap = HashMap<Int, SendItem>()

    @Synchronized
    fun startTrace(data: DataCache) {
        val now = System.currentTimeMillis()
        sendTraceMap.put(data.id, SendItem(data.id, data, now, now, "INIT", "INIT"))
    }

    /**
     * Turns the throwable into a class-name:message string cut to 128 characters, as recordError
     * does.
     */
    fun endTrace(data: DataCache, status: String, t: Throwable): Long {
        val msg = (t::class.java.simpleName + ":" + t.message).take(128)
        return endTrace(data, status, msg)
    }

    /**
     * 返回本阶段耗时
     */
    @Synchronized
    fun endTrace(data: DataCache, status: String, msg: String): Long {
        // Returns milliseconds since startTrace, or -1 when no trace exists for this id, such as
        // on a repeated endTrace.
        sendTraceMap[data.id]?.run {
            setEndTime(System.currentTimeMillis())
            setStatus(status)
            setErrMsg(msg)
            recordSend(this)
            sendTraceMap.remove(data.id)
            return getEndTime() - getStartTime()
        } ?: run {
            return -1
        }
    }

    @Synchronized
    private fun recordSend(item: SendItem) {
        val jsonObject = fetchJSON()

        var jsonBySender = jsonObject.optJSONObject(item.getData().sender) ?: JSONObject()
        var jsonByType = jsonBySender.optJSONObject(item.getData().packType) ?: JSONObject()

        // Statuses other than SUCCESS or FAILED skip the priority counts but still add to total
        // and avg_cost.
        if (item.getStatus() == "SUCCESS") {
            countPriority(jsonByType, item.getData().priority, true)
        } else if (item.getStatus() == "FAILED") {
            countPriority(jsonByType, item.getData().priority, false)
            val jo2 = jsonByType.optJSONObject("error_map") ?: JSONObject()
            // The message is URL-encoded to form the key, so the stored key can be longer than 128
            // characters.
            val encodedMsg = URLEncoder.encode(item.getErrMsg(),"UTF-8")
            jo2.put(encodedMsg, (jo2.optInt(encodedMsg) + 1))
            jsonByType.put("error_map", jo2)
        }
        val totalByType = jsonByType.optInt("total",0)
        // Integer running mean: with avg_cost 100 over 3 sends and a 200 ms send, (100*3+200)/4 =
        // 125; any remainder is dropped.
        jsonByType.put("avg_cost", (jsonByType.optInt("avg_cost", 0) * totalByType + (item.getEndTime() - item.getStartTime())) / (totalByType + 1))
        jsonByType.put("total", jsonByType.optInt("total", 0) + 1)

        // eventIds is a comma-separated list; each listed id adds one to its count in
        // event_id_map.
        val eventIds = item.getData().eventIds.split(",").filter { it.isNotEmpty() }.map { it.trim() }
        if (eventIds.isNotEmpty()) {
            val joEventIds: JSONObject = jsonByType.optJSONObject("event_id_map") ?: JSONObject()
            eventIds.forEach({
                joEventIds.put(it, joEventIds.optInt(it, 0) + 1)
            })
            jsonByType.put("event_id_map", joEventIds)
        }
        // The nested objects are put back explicitly, because a new object was created wherever a
        // level was missing.
        jsonBySender.put(item.getData().packType, jsonByType)
        jsonObject.put(item.getData().sender, jsonBySender)
        saveJSON(jsonObject)
    }

    private fun countPriority(json: JSONObject, priority: Int, success: Boolean) {

        // Priority 100 and above, 50 to 99 and 0 to 49 map to the max, normal and min keys, split
        // by outcome; a negative priority such as -1 becomes "p_-1" for both success and failure.
        val priorityKey = when(priority) {
            in 100..Int.MAX_VALUE -> if (success) PRIORITY_MAX_SUCCESS else PRIORITY_MAX_FAILED
            in 50..99 -> if (success) PRIORITY_NORMAL_SUCCESS else PRIORITY_NORMAL_FAILED
            in 0..49 -> if (success) PRIORITY_MIN_SUCCESS else PRIORITY_MIN_FAILED
            else -> "p_$priority"
        }
        json.put(priorityKey, (json.optInt(priorityKey, 0) + 1))
    }

    @Synchronized
    fun incrementCount(key: String, diff: Int) {
        // Adds diff, which may be negative, to a named counter under "count"; a missing counter
        // starts at 0.
        val jo = fetchJSON()
        val jo2: JSONObject = jo.optJSONObject("count") ?: JSONObject()
        jo2.put(key, (jo2.optInt(key, 0) + diff))
        jo.put("count", jo2)
        saveJSON(jo)
    }

    @Synchronized
    fun recordError(t: Throwable) {
        val jo = fetchJSON()
        val jo2 = jo.optJSONObject("error") ?: JSONObject()
        val originErrMsg = (t::class.java.simpleName + ":" + t.message).take(128)
        // Uses the same message format as endTrace, URL-encoded and counted under "error".
        val key = URLEncoder.encode(originErrMsg,"UTF-8")
        jo2.put(key, (jo2.optInt(key, 0) + 1))
        jo.put("error", jo2)
        saveJSON(jo)
    }

    /**
     * Not synchronized itself; each endTrace takes the lock, and items without an open trace
     * return -1, which is ignored.
     */
    fun failAll(list: List<DataCache>) {
        list.forEach {
            this.endTrace(it, "FAILED", "SendTimeoutException: " + "Timeout")
        }
    }

    /**
     * Mutable record of one send; equals and hashCode cover every field, including the changing
     * end time, status and message.
     */
    class SendItem(
            private val sendId: Int,
            private val data: DataCache,
            private var startTime: Long,
            private var endTime: Long,
            private var status: String,
            private var errMsg: String
    ) {

        fun getStartTime(): Long {
            return startTime
        }

        fun getData(): DataCache {
            return data
        }

        fun getEndTime(): Long {
            return endTime
        }

        fun setEndTime(endTime: Long) {
            this.endTime = endTime
        }

        fun getStatus(): String {
            return status
        }

        fun setStatus(status: String) {
            this.status = status
        }

        fun getErrMsg(): String {
            return errMsg
        }

        fun setErrMsg(errMsg: String) {
            this.errMsg = errMsg
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SendItem) return false

            if (sendId != other.sendId) return false
            if (data != other.data) return false
            if (startTime != other.startTime) return false
            if (endTime != other.endTime) return false
            if (status != other.status) return false
            if (errMsg != other.errMsg) return false

            return true
        }

        override fun hashCode(): Int {
            var result = sendId
            result = 31 * result + data.hashCode()
            result = 31 * result + startTime.hashCode()
            result = 31 * result + endTime.hashCode()
            result = 31 * result + status.hashCode()
            result = 31 * result + errMsg.hashCode()
            return result
        }

        override fun toString(): String {
            return "SendItem(id=$sendId, data=$data, startTime=$startTime, endTime=$endTime, status=$status, errMsg=$errMsg)"
        }
    }

    companion object {
        private val PRIORITY_MAX_SUCCESS = "max_p_s"
        private val PRIORITY_MAX_FAILED = "max_p_f"
        private val PRIORITY_NORMAL_SUCCESS = "norm_p_s"
        private val PRIORITY_NORMAL_FAILED = "norm_p_f"
        private val PRIORITY_MIN_SUCCESS = "min_p_s"
        private val PRIORITY_MIN_FAILED = "min_p_f"
    }
}
