/*
 * Routes DataCache records between a database-backed store and a preferences-backed fallback
 * store. Each store is built lazily on first use. A record's cacheType decides which store saves
 * or deletes it, and saveBatch switches records to CACHE_PREFS when the database insert reports
 * failure. Reads merge both stores: loadCaches fills from the database first and tops up from
 * prefs, while the count methods add the two stores together.
 */
package sg.bigo.sdk.stat.cache

import android.content.Context
import androidx.annotation.IntRange
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.monitor.SendMonitor

class CacheManager(context: Context, config: Config, monitor: SendMonitor, database: CacheDatabase?) {

    /**
     * Lazy, so neither store is constructed until a method below first reaches it; the database
     * handed in here may be null.
     */
    private val dataLazy = lazy { DataCacheManager(config, database, monitor) }
    private val prefsLazy = lazy { PrefsCacheManager(context, config, monitor) }

    private val dataCacheManager: DataCacheManager
        get() = dataLazy.value

    private val prefsCacheManager: PrefsCacheManager
        get() = prefsLazy.value

    fun getAllCaches(): List<DataCache> {
        val dataList = dataCacheManager.getSendingList()
        val prefsList = prefsCacheManager.getSendingList()
        return dataList + prefsList
    }

    fun getTotalCount(): Int {
        // Counts records in sending state; the database store reports a count directly, while the
        // prefs store is counted by building its list.
        return dataCacheManager.getSendingCount() + prefsCacheManager.getSendingList().size
    }

    fun getCachedCount(): Int {
        return dataCacheManager.getCount() + prefsCacheManager.getAllCount()
    }

    fun clearDataCache() {
        dataCacheManager.deleteExpired()
    }

    fun markFailed(cache: DataCache) {
        cache.state = DataCache.STATE_FAILED
        cache.updatedTs = System.currentTimeMillis()
        saveCache(cache)
    }

    /**
     * Both limits go only to the database store. The IntRange annotations are lint hints and are
     * not checked at run time.
     */
    fun setLimits(@IntRange(from = 3, to = 30) maxCount: Int, @IntRange(from = 1_000, to = 150_000) expiryMillis: Int) {
        dataCacheManager.setLimits(maxCount, expiryMillis)
    }

    /**
     * Example with limit 10: 4 database rows lead to asking prefs for 6, and the prefs rows come
     * before the database rows in the result. 10 or more database rows skip prefs entirely, and 0
     * database rows return prefs alone.
     */
    fun loadCaches(priority: Int, limit: Int): List<DataCache> {
        val list = dataCacheManager.getCaches(priority, limit)
        if (list.isEmpty()) {
            return prefsCacheManager.getAllByPriority(priority, limit)
        } else if (list.size >= limit) {
            return list
        }
        val temps = prefsCacheManager.getAllByPriority(priority, limit - list.size)
        return temps + list
    }

    fun saveCache(cache: DataCache) {
        if (cache.cacheType == DataCache.CACHE_PREFS) {
            prefsCacheManager.update(cache)
        } else {
            dataCacheManager.update(cache)
        }
    }

    /**
     * Returns whether the batch was stored in either store. The records are changed in place, so
     * callers holding them see the new cacheType, and later saveCache or removeCache calls reach
     * the prefs store.
     */
    fun saveBatch(caches: List<DataCache>): Boolean {
        if (dataCacheManager.add(caches)) {
            return true
        }
        // Database insert failed: keep the caches in the prefs store instead.
        caches.forEach { it.cacheType = DataCache.CACHE_PREFS }
        return prefsCacheManager.add(caches)
    }

    fun removeCache(cache: DataCache) {
        if (cache.cacheType == DataCache.CACHE_PREFS) {
            prefsCacheManager.delete(cache)
        } else {
            dataCacheManager.delete(cache)
        }
    }

    fun updateStates(caches: List<DataCache>, state: Int) {
        caches.forEach {
            it.state = state
            it.updatedTs = System.currentTimeMillis()
            saveCache(it)
        }
    }
}
