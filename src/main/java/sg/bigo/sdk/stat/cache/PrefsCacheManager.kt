/*
 * Stores DataCache records in a SharedPreferences file per app key and process suffix. Each record
 * is kept as the Base64 text of its Parcel bytes, keyed by uniqueId. add and update use the same
 * encoding, so an update overwrites the entry with the same key, and delete removes it by key.
 * Reads decode every stored entry, then filter and limit in memory. Writes use apply, so true
 * means the edit was accepted in memory, not that it reached disk.
 */
package sg.bigo.sdk.stat.cache

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.monitor.SendMonitor

/**
 * Manager of SharedPreferences cache.
 */
internal class PrefsCacheManager(context: Context, config: Config, private val monitor: SendMonitor) {
    /**
     * The app key and process suffix in the file name keep processes from sharing one cache file.
     */
    private val prefs = context.getSharedPreferences("stat_cache_${config.appKey}_${config.processSuffix}", Context.MODE_PRIVATE)

    fun add(list: List<DataCache>): Boolean {
        var result = false
        try {
            val editor = prefs.edit()
            list.forEach {
                // Sets cacheType on the caller's own object before encoding, so the stored copy
                // carries the prefs marker.
                it.cacheType = DataCache.CACHE_PREFS
                editor.putString(it.uniqueId(), Base64.encodeToString(serialize(it), Base64.DEFAULT))
            }
            // A single apply covers the whole batch, so every entry in the list is queued
            // together.
            editor.apply()
            StatLog.debug { "PrefsCache add $list" }
            result = true
        } catch (e: Throwable) {
            monitor.recordError(e)
            StatLog.warn { "PrefsCache add $list error: $e" }
        }
        return result
    }

    fun update(cache: DataCache): Boolean {
        var result = false
        try {
            val editor = prefs.edit()
            cache.cacheType = DataCache.CACHE_PREFS
            editor.putString(cache.uniqueId(), Base64.encodeToString(serialize(cache), Base64.DEFAULT))
            editor.apply()
            StatLog.debug { "PrefsCache update $cache" }
            result = true
        } catch (e: Throwable) {
            StatLog.warn { "PrefsCache update $cache error: $e" }
        }
        return result
    }

    fun delete(cache: DataCache): Boolean {
        var result = false
        try {
            prefs.edit().remove(cache.uniqueId()).apply()
            result = true
        } catch (e: Exception) {
            StatLog.warn { "PrefsCache delete $cache error: $e" }
        }
        return result
    }

    fun getSendingList(): List<DataCache> {
        var list: List<DataCache> = emptyList()
        try {
            // Decoding happens inside the single try, so one entry that fails to cast or decode
            // yields an empty list instead of a partial one.
            list = prefs.all.map {
                // The finally returns the parcel to the pool even when reading it throws.
                toParcel(Base64.decode(it.value as String, Base64.DEFAULT)).let { parcel -> try { DataCache.DataCacheReader.read(parcel) } finally { parcel.recycle() } }
            }.filter {
                it.state == DataCache.STATE_SENDING
            }
        } catch (e: Exception) {
            StatLog.warn { "PrefsCache getSending list error: $e" }
        }
        return list
    }

    fun getAllCount(): Int {
        var count = 0
        try {
            // Every entry is decoded before counting, so one undecodable entry makes the result 0.
            count = prefs.all.map {
                toParcel(Base64.decode(it.value as String, Base64.DEFAULT)).let { parcel -> try { DataCache.DataCacheReader.read(parcel) } finally { parcel.recycle() } }
            }.size
        } catch (e: Exception) {
            StatLog.warn { "PrefsCache getAllCount error: $e" }
        }
        return count
    }

    fun getAllByPriority(priority: Int, count: Int): List<DataCache> {
        var list: List<DataCache> = emptyList()
        try {
            list = prefs.all.map {
                toParcel(Base64.decode(it.value as String, Base64.DEFAULT)).let { parcel -> try { DataCache.DataCacheReader.read(parcel) } finally { parcel.recycle() } }
            }.filter {
                // For example, priority 2 and count 10 keep up to 10 non-sending entries with
                // priority 2 or higher. Which 10 depends on the iteration order of the map
                // returned by prefs.all.
                it.priority >= priority && it.state != DataCache.STATE_SENDING
            }.take(count)
        } catch (e: Exception) {
            StatLog.warn { "PrefsCache getAll priority caches error: $e" }
        }
        return list
    }

    private fun serialize(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        // The write starts at the beginning of a freshly obtained parcel, and marshall then copies
        // out its raw bytes.
        parcel.setDataPosition(0)
        parcelable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    private fun toParcel(bytes: ByteArray): Parcel {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // After unmarshall the position sits at the end of the data, so it must be reset before
        // DataCacheReader can read from the start.
        parcel.setDataPosition(0)
        return parcel
    }
}
