/*
 * Drives the sending of cached stat records; refresh work and every sender callback are posted to
 * one Scheduler. A refresh loads a batch of cached records for a priority, marks them state 1,
 * shuffles them and hands each to the Sender whose type matches the record's sender field. Records
 * in flight past their timeout are failed in the monitor, set to state 2 and cancelled on their
 * sender. Callbacks end the monitor trace, then remove or mark the record and forward to the outer
 * callback. On success the queue refreshes again once the cache is empty; on failure a
 * max-priority HTTP record moves to TCP.
 */
package sg.bigo.sdk.stat.sender

import sg.bigo.sdk.stat.Scheduler
import sg.bigo.sdk.stat.cache.CacheManager
import sg.bigo.sdk.stat.cache.DataCache
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.monitor.SendMonitor

class SendQueueManager(config: Config, private val mCacheManager: CacheManager, private val mMonitor: SendMonitor) {

    companion object {
        /**
         * This is both the in-flight count that stops a refresh and the batch size loaded per
         * refresh, so with 19 in flight a refresh can still load 20 more.
         */
        private const val REFRESH_SEND_COUNT = 20

        private const val P_HIGH_TIMEOUT_SCALE = 3
        private const val P_MAX_TIMEOUT_SCALE = 6

        /**
         * The base timeout is picked by the refresh priority and then multiplied by the record's
         * own priority scale; a refresh(100) on a priority-50 record gives 5s * 3 = 15s.
         */
        private const val P_LOW_REMAIN_TIMEOUT = 30 * 1000L // 30 seconds
        private const val P_MEDIUM_REMAIN_TIMEOUT = 10 * 1000L // 10 seconds
        private const val P_MAX_REMAIN_TIMEOUT = 5 * 1000L // 5 seconds
    }

    private val senders: ArrayList<Sender> = config.senders
    private var callback: SendCallback? = null
    /**
     * Set when a refresh finds the queue full and cleared when a refresh finds nothing to load;
     * while it is set, a success that leaves the total count at zero starts another refresh(0).
     */
    @Volatile
    private var running = false
    private val scheduler = Scheduler("stat_queue_${config.appKey}_${config.processSuffix}", mMonitor)

    private val innerSendCallback: SendCallback = object : SendCallback {
        override fun onSuccess(sender: String, event: DataCache, cost: Long) {
            scheduler.execute {
                mCacheManager.removeCache(event)
                val costTime = mMonitor.endTrace(event, "SUCCESS", "SUCCESS")
                // A negative cost from endTrace skips logging, the outer callback and the
                // follow-up refresh, but the record has already been removed.
                if (costTime < 0) return@execute
                if (event.isMaxPriority) {
                    StatLog.info { "$sender Send Success: MAX_P $event, cost: ${costTime}ms, refresh: $running" }
                } else {
                    StatLog.debug { "$sender Send Success: $event, cost: ${costTime}ms, refresh: $running" }
                }
                callback?.onSuccess(sender, event, costTime)
                refreshIfIdle()
            }
        }

        override fun onFailed(sender: String, event: DataCache, cost: Long, error: Throwable) {
            scheduler.execute {
                val costTime = mMonitor.endTrace(event, "FAILED", error)
                // Here a negative cost returns before markFailed, so the record keeps its current
                // state and is not rerouted.
                if (costTime < 0) return@execute
                if (event.isMaxPriority) {
                    StatLog.warn { "$sender Send Failed: MAX_P $event error: $error, cost: ${costTime}ms, refresh: $running" }
                } else {
                    StatLog.debug { "$sender Send Failed: $event error: $error, cost: ${costTime}ms, refresh: $running" }
                }
                mCacheManager.markFailed(event)
                callback?.onFailed(sender, event, costTime, error)
                fallbackToTcp(config, event)
            }
        }
    }

    init {
        // Queued on the scheduler while the manager is being built, before any caller can post a
        // refresh.
        scheduler.execute {
            StatLog.info { "Creating SendQueue with ${mCacheManager.getCachedCount()} caches" }
            mCacheManager.clearDataCache()
        }
    }

    fun setCallback(callback: SendCallback?) {
        this.callback = callback
    }

    /**
     * Refresh send queue
     */
    fun refresh(
        priority: Int = 0
    ) {
        scheduler.execute {
            refreshDataCache(priority)
        }
    }

    /**
     * Timed-out records are dropped from the in-flight list before the size check, so a stale
     * batch does not keep new loads blocked.
     */
    private fun refreshDataCache(priority: Int) {
        val allSendingCache = mCacheManager.getAllCaches().toMutableList()
        val longTimeSendingCaches = findTimedOutCaches(allSendingCache, priority)
        if (longTimeSendingCaches.isNotEmpty()) {
            cancelSending(allSendingCache, longTimeSendingCaches)
            StatLog.warn { "SendQueue remove long time sending data: $longTimeSendingCaches" }
        }
        if (allSendingCache.size >= REFRESH_SEND_COUNT) {
            running = true
            StatLog.debug { "SendQueue is running, remaining: ${allSendingCache.size}, refresh: $running" }
            return
        }

        val caches = mCacheManager.loadCaches(priority, REFRESH_SEND_COUNT).toMutableList()
        if (caches.isEmpty()) {
            StatLog.debug { "SendQueue refresh for priority[$priority] is empty, remaining: ${allSendingCache.size}, No data to send" }
            running = false
            return
        }

        caches.shuffle()
        StatLog.debug { "SendQueue start send $caches, sending size: ${allSendingCache.size}" }
        // Records are marked state 1 before they are handed to senders.
        mCacheManager.updateStates(caches, 1)
        sendCaches(caches)
    }

    /**
     * Each configured sender is called once, with only the timed-out records whose sender field
     * equals its type; this list may be empty.
     */
    private fun cancelSending(
        allSendingCache: MutableList<DataCache>,
        longTimeSendingCaches: List<DataCache>
    ) {
        mMonitor.failAll(longTimeSendingCaches)
        mCacheManager.updateStates(longTimeSendingCaches, 2)
        senders.forEach { sender ->
            val needCancelCaches = mutableListOf<DataCache>().apply {
                longTimeSendingCaches.forEach { cache ->
                    if (cache.sender == sender.type) {
                        add(cache)
                    }
                }
            }
            sender.cancel(needCancelCaches)
        }
        // This changes the caller's list, so the size check that follows counts only the records
        // still in flight.
        allSendingCache.removeAll(longTimeSendingCaches)
    }

    private fun refreshIfIdle() {
        if (running && mCacheManager.getTotalCount() == 0) {
            refresh(0)
        }
    }

    /**
     * A record times out once the time since its updatedTs reaches the scaled timeout; with
     * refresh priority 0 the base is 30s, so a priority-100 record times out after 180s.
     */
    private fun findTimedOutCaches(allSendingCache: List<DataCache>, priority: Int): MutableList<DataCache> {
        val currentTime = System.currentTimeMillis()
        val longTimeSendingCaches = mutableListOf<DataCache>()
        val basicTimeout = when {
            priority >= 100 -> P_MAX_REMAIN_TIMEOUT
            priority < 100 && priority >= 50 -> P_MEDIUM_REMAIN_TIMEOUT
            else -> P_LOW_REMAIN_TIMEOUT
        }

        allSendingCache.forEach { cache ->
            val expectedTimeoutTs: Long = scaleTimeout(cache.priority, basicTimeout)
            if (currentTime - cache.updatedTs >= expectedTimeoutTs) {
                longTimeSendingCaches.add(cache)
            }
        }
        return longTimeSendingCaches
    }

    private fun fallbackToTcp(config: Config, cache: DataCache) {
        // The record is saved with sender TCP only when it was on HTTP, has max priority and a TCP
        // sender is configured, so later loads route it to TCP.
        if (cache.sender == "HTTP" && cache.isMaxPriority) {
            val tcp = config.senders.firstOrNull { it.type == "TCP" }
            if (tcp != null) {
                cache.sender = "TCP"
                mCacheManager.saveCache(cache)
            }
        }
    }

    private fun scaleTimeout(priority: Int, basicTimeout: Long): Long {
        return if (priority >= 100) { // Max priority wait 6 times
            basicTimeout * P_MAX_TIMEOUT_SCALE
        } else if (priority >= 50) { // High priority wait 3 times
            basicTimeout * P_HIGH_TIMEOUT_SCALE
        } else {
            basicTimeout
        }
    }

    /**
     * A record with no matching sender is only logged; no trace is started and no callback
     * follows, so its state stays as set before the call.
     */
    fun sendCaches(list: List<DataCache>) {
        list.forEach { cache ->
            val sender = senders.firstOrNull { it.type == cache.sender }
            if (sender != null) {
                mMonitor.startTrace(cache)
                sender.send(cache, innerSendCallback)
            } else {
                StatLog.warn { "Not found available sender by type: ${cache.sender} in senders: $senders" }
            }
        }
    }

}
