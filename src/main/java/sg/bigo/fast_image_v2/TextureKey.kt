/*
 * Identifies one texture request by its URL, three playback flags and the controller hash. equals
 * and hashCode use all five fields, so it can serve as the key in TaskQueue's map.
 */
package sg.bigo.fast_image_v2

class TextureKey(
    val url: String,
    val isOnlyGifFirstFrame: Boolean,
    val isPlayOnce: Boolean,
    val isAutoPlay: Boolean,
    val controllerHashcode: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and subclasses.
        if (javaClass != other?.javaClass) return false

        other as TextureKey

        if (url != other.url) return false
        if (controllerHashcode != other.controllerHashcode) return false
        if (isOnlyGifFirstFrame != other.isOnlyGifFirstFrame) return false
        if (isPlayOnce != other.isPlayOnce) return false
        return isAutoPlay == other.isAutoPlay
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + isOnlyGifFirstFrame.hashCode()
        result = 31 * result + isPlayOnce.hashCode()
        // controllerHashcode is added after the last multiply instead of getting its own factor of
        // 31; equal keys still produce equal hashes.
        result = 31 * result + isAutoPlay.hashCode() + controllerHashcode
        return result
    }

    override fun toString(): String {
        return "TextureKey(url='$url', onlyGifFirstFrame=$isOnlyGifFirstFrame, playOnce=$isPlayOnce, autoPlay=$isAutoPlay, controllerHashcode=$controllerHashcode)"
    }
}
