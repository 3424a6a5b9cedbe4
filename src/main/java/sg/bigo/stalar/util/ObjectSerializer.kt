/*
 * Converts a Serializable to bytes with Java object streams and back again. A failure in
 * writeObject or readObject is logged through SLog and yields null instead of an exception.
 */
package sg.bigo.stalar.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object ObjectSerializer {
    fun serialize(obj: Serializable?): ByteArray? {
        var serObj: ByteArray? = null
        if (obj == null) {
            return null
        }
        ByteArrayOutputStream().use { byteArrayOutputStream ->
            ObjectOutputStream(byteArrayOutputStream).use { objectOutputStream ->
                try {
                    objectOutputStream.writeObject(obj)
                } catch (e: Throwable) {
                    SLog.assertLog("ObjectSerializer", "serialize error", e)
                    return null
                }
            }
            // The bytes are read only after the object stream has been closed, which flushes its
            // buffered output into the byte stream.
            serObj = byteArrayOutputStream.toByteArray()
        }
        return serObj
    }

    fun <T> deserialize(data: ByteArray?): T? {
        // Null or empty input returns null without opening any stream.
        if (data == null || data.isEmpty()) {
            return null
        }
        ByteArrayInputStream(data).use { byteArrayInputStream ->
            ObjectInputStream(byteArrayInputStream).use { objectInputStream ->
                try {
                    return objectInputStream.readObject() as? T
                } catch (e: Throwable) {
                    SLog.assertLog("ObjectSerializer", "deserialize error", e)
                }
            }
        }
        return null
    }
}
