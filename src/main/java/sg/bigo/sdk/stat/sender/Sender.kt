/*
 * Contract for a transport that sends cached records and reports the result through SendCallback.
 * type is compared with DataCache.sender to route records, and the TCP and HTTP constants are
 * those type strings. cancel receives the records that timed out while sending.
 */
package sg.bigo.sdk.stat.sender

import android.util.SparseArray
import sg.bigo.sdk.stat.cache.DataCache

interface Sender {

    companion object {
        const val TCP = "TCP"
        const val HTTP = "HTTP"

        const val STEP_NONE = -1

        const val STEP_0 = 0
        const val STEP_1 = 1
        const val STEP_2 = 2
        const val STEP_3 = 3

        const val DEFAULT_COST = -1L
    }

    val type: String

    fun sendEnabled(
        step: Int,
        rollOutConfigs: SparseArray<Set<String>>?,
        eventType: Int,
        eventIds: List<String>
    ): Boolean

    fun send(dataCache: DataCache, callback: SendCallback)

    fun cancel(caches: List<DataCache>)
}
