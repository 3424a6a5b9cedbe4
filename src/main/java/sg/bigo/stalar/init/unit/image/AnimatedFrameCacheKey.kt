package sg.bigo.stalar.init.unit.image

import android.net.Uri

class AnimatedFrameCacheKey(urlHash: Int) : com.facebook.cache.common.y {
    private val key = "anim://$urlHash"
    override fun z(): String {
        return key
    }

    override fun equals(other: Any?): Boolean {
        if (other !is AnimatedFrameCacheKey) {
            return false
        }
        return key == other.z()
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun z(uri: Uri): Boolean {
        return uri.toString().startsWith(key)
    }
}
