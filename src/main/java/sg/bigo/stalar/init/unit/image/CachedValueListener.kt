package sg.bigo.stalar.init.unit.image

class CachedValueListener : com.facebook.imagepipeline.a.z() {
    var cachedValueFound: Boolean = false
        private set

    override fun y(bitmapCacheGetToken: String?): Boolean {
        return true
    }

    override fun y(
        requestId: String?,
        intermediateResult: String?,
        extras: MutableMap<String?, String?>?
    ) {
        // Stays false unless the extras carry the key; toBoolean() is true only for "true" in any
        // case, and null gives false.
        if (extras?.containsKey("cached_value_found") == true) {
            cachedValueFound = extras["cached_value_found"].toBoolean()
        }
    }
}
