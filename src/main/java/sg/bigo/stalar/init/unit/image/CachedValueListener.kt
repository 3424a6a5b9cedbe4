/*
 * Request listener that records whether a producer reported a cache hit. It asks for every extras
 * map and stores the cached_value_found entry when one is present.
 */
package sg.bigo.stalar.init.unit.image

class CachedValueListener : com.facebook.imagepipeline.listener.BaseRequestListener() {
    var cachedValueFound: Boolean = false
        private set

    override fun requiresExtraMap(bitmapCacheGetToken: String): Boolean {
        return true
    }

    override fun onProducerFinishWithSuccess(
        requestId: String,
        intermediateResult: String,
        extras: Map<String, String>?
    ) {
        if (extras?.containsKey("cached_value_found") == true) {
            // toBoolean is true only for "true", ignoring case; a later producer's value
            // overwrites an earlier one.
            cachedValueFound = extras["cached_value_found"].toBoolean()
        }
    }
}
