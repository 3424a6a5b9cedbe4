package sg.bigo.sdk.stat.sender

import sg.bigo.sdk.stat.cache.DataCache

/**
 * Result of sending one cache row; cost is in ms, -1 when not measured.
 */
interface SendCallback {
    fun onSuccess(sender: String, event: DataCache, cost: Long)

    fun onFailed(sender: String, event: DataCache, cost: Long, error: Throwable)
}
