/*
 * Keeps a single process-wide, file-backed list of encoded stat records as byte arrays, loaded
 * from disk when the singleton is first created. Each process gets its own cache file, with the
 * process name added outside the main process. The list changes only under the lock, and file
 * writes happen after the lock is released. When the list grows past 2000 entries, the oldest
 * quarter is dropped, a deletion event is reported and the whole file is rewritten. Otherwise only
 * the new record is appended to the file.
 */
package sg.bigo.sdk.blivestat.cache

import java.util.concurrent.CopyOnWriteArrayList
import sg.bigo.common.AppContext
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.sdk.blivestat.ad.StatConfig
import sg.bigo.sdk.blivestat.device.FileCacheUtils
import sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo
import sg.bigo.sdk.blivestat.report.empty.BytesEncoder

class CacheManager private constructor() {

    private val maxCount: Int = 2000 // 最大上限
    /**
     * With maxCount 2000, (2000 * 0.25).toInt() gives 500 entries removed per trim.
     */
    private val trimRatio: Float = 0.25f // 需要删除的比例

    private var cacheList: CopyOnWriteArrayList<ByteArray> = CopyOnWriteArrayList()

    private val lock: Any = Any()
    private var cacheFileName = if (StatConfig.isMainProcess()) {
        "statsdk_cache_info_file_v2tcp"
    } else {
        "statsdk_cache_info_file_v2tcp_${StatConfig.getProcessName()}"
    }

    init {
        loadCache()
    }

    private fun loadCache() {
        // The synchronized block yields trimIfNeeded's result, so the file is rewritten from the
        // list only when loading left more than 2000 entries.
        if (synchronized(lock) {
                cacheList = FileCacheUtils.loadCacheByteList(
                    AppContext.getContext(),
                    cacheFileName
                )
                trimIfNeeded()
            }
        ) {
            FileCacheUtils.saveByteList(
                AppContext.getContext(),
                cacheList,
                cacheFileName,
                false
            )
        }
    }

    // 必须在 synchronized(lock) 的作用域内调用，避免出现并发调用 trimIfNeeded() 的问题
    private fun trimIfNeeded(): Boolean {
        // Trimming starts only above the limit, so a list of 2001 entries drops to 1501.
        if (cacheList.size > maxCount) {
            val removeCount = (maxCount * trimRatio).toInt()
            // Remove oldest items
            cacheList.subList(0, removeCount).clear()

            val params = HashMap<String, String>(1).apply {
                this["delete_count"] = removeCount.toString()
            }
            // Reports how many entries were dropped, sent right away rather than deferred.
            StatisSdk.getInstance().reportEventNoDefer("0501041", params)
            return true
        }
        return false
    }

    companion object {
        fun get(): CacheManager = Holder.get()
    }

    /**
     * 持有单例对象
     */
    private object Holder {
        fun get(): CacheManager = instance

        /**
         * The instance is built on the first access to Holder, which also loads the cache file at
         * that point.
         */
        private val instance = CacheManager()
    }

    fun addInfo(info: BaseStaticsInfo) {
        val data = BytesEncoder.encode(info)
        addData(data)
    }

    fun addEvent(eventMap: Map<String, String>, eventId: String) {
        val data = BytesEncoder.encode(eventId, eventMap, null)
        addData(data)
    }

    /**
     * Appending the bytes alone is enough when nothing was trimmed; after a trim the file still
     * holds dropped entries, so it is rewritten from the whole list with append off.
     */
    fun addData(data: ByteArray) {
        if (synchronized(lock) {
                cacheList.add(data)
                trimIfNeeded()
            }
        ) {
            FileCacheUtils.saveByteList(
                AppContext.getContext(),
                cacheList,
                cacheFileName,
                false
            )
        } else {
            FileCacheUtils.saveBytes(
                AppContext.getContext(),
                data,
                cacheFileName,
                true
            )
        }
    }

    fun size(): Int {
        return cacheList.size
    }
}
