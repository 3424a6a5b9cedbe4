/*
 * Wraps a CacheStore, fetched lazily from an optional CacheDatabase, and turns most store failures
 * into neutral results. Add failures go to the SendMonitor. Read and delete failures come back as
 * an empty list, 0 or -1. A null database makes every call a no-op. Queries use the app key and
 * process name from Config. deleteExpired prunes rows by age and by total count, using limits that
 * setLimits may replace.
 */
package sg.bigo.sdk.stat.cache

import androidx.annotation.IntRange
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.monitor.SendMonitor

/**
 * Manager of data cache DAO.
 */
internal class DataCacheManager(config: Config, database: CacheDatabase?, private val monitor: SendMonitor) {
    companion object {
        private const val MILLS_DAY = 1000L * 24 * 3600
    }

    private val appKey: Int = config.appKey
    private val processName: String = config.processName

    /**
     * 86,400,000 ms per day times 14 gives 1,209,600,000 ms.
     */
    private var expiryMillis: Long = MILLS_DAY * 14  // default 14 days.
    private var maxCount: Int = 100000               // default 10w

    /**
     * Resolved on first use; it stays null when no database was given, which makes every method
     * fall back to its empty result.
     */
    private val dao: CacheStore? by lazy {
        database?.getDataCacheDao()
    }

    fun add(caches: List<DataCache>): Boolean {
        val store = dao
        if (store != null) {
            var result = false
            try {
                // The list is spread into a single vararg call, so the whole batch is saved in one
                // store operation.
                store.saveAll(*caches.toTypedArray())
                result = true
            } catch (e: Throwable) {
                monitor.recordError(e)
            } finally {
                // Runs on both success and failure, so the logged flag reflects the actual
                // outcome.
                StatLog.debug { "DataCache add $caches, success: $result" }
            }
            return result
        }
        return false
    }

    /**
     * 根据 state 获取指定数量的 cache
     */
    fun getCaches(state: Int, count: Int): List<DataCache> {
        return try {
            dao?.query(appKey, processName, state, count) ?: emptyList()
        } catch (e : Throwable) {
            emptyList()
        }
    }

    fun getCount(): Int {
        return try {
            dao?.getCount() ?: 0
        } catch (e : Throwable) {
            0
        }
    }

    fun update(cache: DataCache) {
        try {
            dao?.save(cache)
        } catch (e: Throwable) {
            StatLog.warn { "DataCache update $cache failed: $e" }
        }
    }

    fun delete(cache: DataCache): Int {
        return try {
            // -1 marks a missing store or a thrown error, which a real deletion count of 0 cannot
            // be confused with.
            dao?.delete(cache) ?: -1
        } catch (e : Throwable) {
            -1
        }
    }

    /**
     * 清理过期/冗余数据
     */
    fun deleteExpired() {
        dao?.let {
            // Unlike the other calls, this one has no try, so an exception from deleteByTime
            // reaches the caller.
            val count = it.deleteByTime(50, System.currentTimeMillis(), expiryMillis, maxCount)
            StatLog.info { "Check and Delete expired data cache, count: $count" }
            if (count > 0) {
                monitor.incrementCount("del_expired_cache", count)
            }
        }
    }

    fun getSendingList(): List<DataCache> {
        return try {
            dao?.loadAll() ?: emptyList()
        } catch (e: Throwable) {
            StatLog.warn { "DataCache get sending list error: $e" }
            emptyList()
        }
    }

    fun getSendingCount(): Int {
        return try {
            dao?.getSendingCount() ?: 0
        } catch (e: Throwable) {
            StatLog.warn { "DataCache get sending count error: $e" }
            0
        }
    }

    fun setLimits(@IntRange(from = 3, to = 30) days: Int, @IntRange(from = 1000, to = 150000) count: Int) {
        // Out-of-range arguments are ignored and the previous limit is kept; for example,
        // setLimits(2, 5000) leaves the expiry alone and sets maxCount to 5000.
        if (days in 3..30) {
            // The Int days is multiplied by a Long, so 30 days gives 2,592,000,000 ms without Int
            // overflow.
            expiryMillis = days * MILLS_DAY
        }
        if (count in 1000..150000) {
            maxCount = count
        }
    }
}
