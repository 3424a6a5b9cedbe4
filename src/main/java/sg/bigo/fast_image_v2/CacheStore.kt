/*
 * Answers cache presence for a URL through a callback, and exposes the cache sizes.
 */
package sg.bigo.fast_image_v2

interface CacheStore {
    fun checkExists(url: String, onResult: (Boolean) -> Unit)

    val encodedCacheSize: Int
    val bitmapCacheSize: Int
}
