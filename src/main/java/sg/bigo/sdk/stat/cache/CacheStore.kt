package sg.bigo.sdk.stat.cache

/**
 * Queries page one app key and process name at a time by offset and count.
 */
interface CacheStore {

    fun insert(dataCache: DataCache): Int

    fun loadAll(): List<DataCache>

    fun clear(): Int

    fun deleteByTime(appKey: Int, before: Long, after: Long, limit: Int): Int

    fun query(appKey: Int, processName: String, offset: Int, count: Int): List<DataCache>

    fun save(dataCache: DataCache)

    fun saveAll(vararg dataCaches: DataCache)

    fun getCount(): Int

}
