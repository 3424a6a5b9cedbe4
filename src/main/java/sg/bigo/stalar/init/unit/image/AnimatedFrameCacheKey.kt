package sg.bigo.stalar.init.unit.image

import android.net.Uri

class AnimatedFrameCacheKey(urlHash: Int) : com.facebook.cache.common.CacheKey {
    private val key = "anim://$urlHash"
    override fun getUriString(): String {
        return key
    }

    override fun equals(other: Any?): Boolean {
        if (other !is AnimatedFrameCacheKey) {
            return false
        }
        return key == other.uriString
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun containsUri(uri: Uri): Boolean {
        return uri.toString().startsWith(key)
    }

    override fun isResourceIdForDebugging() = false
}
