package sg.bigo.sdk.stat.cache

/**
 * Queries page one app key and process name at a time, by minimum priority and count.
 */
interface CacheStore {

    fun loadAll(): List<DataCache>

    fun deleteByTime(priority: Int, now: Long, maxAge: Long, limit: Int): Int

    fun query(appKey: Int, processName: String, minPriority: Int, limit: Int): List<DataCache>

    fun save(dataCache: DataCache)

    fun saveAll(vararg dataCaches: DataCache)

    fun getCount(): Int

    fun delete(dataCache: DataCache): Int

    fun getSendingCount(): Int

}
