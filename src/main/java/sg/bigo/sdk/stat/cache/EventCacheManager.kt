/*
 * Wraps an EventStore obtained lazily from an optional CacheDatabase to add, delete and query
 * event caches scoped by app key, process name and pack type. Store errors are logged and become
 * false, an empty list or nothing at all. A null database turns each call into a no-op.
 */
package sg.bigo.sdk.stat.cache

import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.log.StatLog

/**
 * Manager of event cache DAO.
 */
internal class EventCacheManager(config: Config, private val database: CacheDatabase?) {
    private val appKey: Int = config.appKey
    private val processName: String = config.processName

    private val dao: EventStore? by lazy {
        database?.getPrefsCacheDao()
    }

    fun add(caches: List<EventCache>): Boolean {
        var result = false
        // With no store, the block is skipped and false is returned.
        dao?.let {
            try {
                it.insertEvents(*caches.toTypedArray())
                result = true
            } catch (e: Throwable) {
                StatLog.error { "EventCache add $caches error: $e" }
            }
        }
        return result
    }
    /**
     * 删除数据
     */
    fun deleteList(caches: List<EventCache>) {
        try {
            // Failures are only logged, so the caller cannot tell whether the rows were removed.
            dao?.deleteEvents(*caches.toTypedArray())
        } catch (e : Throwable) {
            StatLog.warn { "EventCache delete $caches error: $e" }
        }
    }

    /**
     * 根据 packType 获取指定数量的 cache
     * @param count 需要获取的条数
     */
    fun getCaches(packType: String, count: Int): List<EventCache> {
        return try {
            dao?.queryEvents(appKey, processName, packType, count) ?: emptyList()
        } catch (e: Throwable) {
            emptyList()
        }
    }
}
