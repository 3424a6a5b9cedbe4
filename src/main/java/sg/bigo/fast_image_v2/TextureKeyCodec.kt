/*
 * Extends Flutter's StandardMessageCodec with one extra type so that TextureKey objects can cross
 * the platform channel, and getInstance returns one shared instance. writeValue and
 * readValueOfType must handle the fields in the same order and with the same encodings.
 */
package sg.bigo.fast_image_v2

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class TextureKeyCodec private constructor(): StandardMessageCodec() {

    companion object {
        private val instance = TextureKeyCodec()

        fun getInstance(): TextureKeyCodec = instance
    }

    // Type tag 0x80 marks an encoded TextureKey
    override fun readValueOfType(type: Byte, buffer: ByteBuffer?): Any? {
        return if (type == 0x80.toByte()) {
            val data = String(readBytes(buffer), Charsets.UTF_8)
            val isOnlyGifFirstFrame = readValue(buffer) as Boolean
            val isPlayOnce = readValue(buffer) as Boolean
            val isAutoPlay = readValue(buffer) as Boolean
            // writeInt emits no tag byte, so the int is read by passing its type directly instead
            // of calling readValue.
            val controllerHashcode = readValueOfType(3, buffer) as Int
            TextureKey(data, isOnlyGifFirstFrame, isPlayOnce, isAutoPlay, controllerHashcode)
        } else {
            super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream?, value: Any?) {
        if (value is TextureKey) {
            stream!!.write(0x80)
            // Kotlin's toByteArray defaults to UTF-8, which matches the reader. For example, url
            // "a" with true, false, true and 7 writes 0x80, size byte 1, 'a', then 1, 2, 1 and
            // four bytes of 7.
            writeBytes(stream, value.url.toByteArray())
            // Booleans use the standard codec's TRUE (1) / FALSE (2) tags
            stream.write(if (value.isOnlyGifFirstFrame) 1 else 2)
            stream.write(if (value.isPlayOnce) 1 else 2)
            stream.write(if (value.isAutoPlay) 1 else 2)
            writeInt(stream, value.controllerHashcode)
        } else {
            super.writeValue(stream, value)
        }
    }
}
