/*
 * Converts strings to and from DES ciphertext carried as Base64 text, and hashes strings to
 * lowercase MD5 hex. encrypt and decrypt wrap desEncrypt and desDecrypt and use UTF-8 for both
 * data and key, so a value only decrypts with the same key string. Failures propagate to the
 * caller instead of being caught.
 */
package sg.bigo.sdk.bdid

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object CryptoUtil {
    @Throws(Exception::class)
    fun encrypt(data: String, key: String): String {
        // Base64.DEFAULT wraps long output into lines and ends it with a newline.
        return Base64.encodeToString(desEncrypt(stringToBytes(data), stringToBytes(key)), Base64.DEFAULT)
    }

    @Throws(Exception::class)
    fun md5(data: String): String {
        return toHex(MessageDigest.getInstance("MD5").digest(stringToBytes(data)))
    }

    @Throws(Exception::class)
    fun desEncrypt(data: ByteArray, key: ByteArray): ByteArray {
        val sr = SecureRandom()
        // DESKeySpec reads the first 8 key bytes and throws if there are fewer, so a key string
        // must be at least 8 UTF-8 bytes, and longer keys act like their 8-byte prefix.
        val dk = DESKeySpec(key)
        val kf = SecretKeyFactory.getInstance("DES")
        val securekey = kf.generateSecret(dk)
        val cipher = Cipher.getInstance("DES")
        // Mode 1 is Cipher.ENCRYPT_MODE and mode 2 in desDecrypt is DECRYPT_MODE; plain "DES"
        // leaves the mode and padding to the provider default.
        cipher.init(1, securekey, sr)
        return cipher.doFinal(data)
    }

    @Throws(Exception::class)
    fun decrypt(data: String, key: String): String {
        val base64Data = Base64.decode(data, Base64.DEFAULT)
        return bytesToString(desDecrypt(base64Data, stringToBytes(key)))
    }

    @Throws(Exception::class)
    fun desDecrypt(data: ByteArray, key: ByteArray): ByteArray {
        val sr = SecureRandom()
        val dk = DESKeySpec(key)
        val kf = SecretKeyFactory.getInstance("DES")
        val securekey = kf.generateSecret(dk)
        val cipher = Cipher.getInstance("DES")
        cipher.init(2, securekey, sr)
        return cipher.doFinal(data)
    }

    @Throws(UnsupportedEncodingException::class)
    fun bytesToString(b: ByteArray): String {
        return String(b, Charsets.UTF_8)
    }

    @Throws(UnsupportedEncodingException::class)
    fun stringToBytes(data: String): ByteArray {
        return data.toByteArray(Charsets.UTF_8)
    }

    @Throws(UnsupportedEncodingException::class)
    fun toHex(buffer: ByteArray?): String {
        if (buffer != null && buffer.isNotEmpty()) {
            val sb = StringBuilder()
            buffer.forEach {
                // Masking with 255 turns the signed byte into 0..255: -1 becomes 255, giving "ff",
                // and 10 gives "a", which is padded to "0a".
                val hexString = Integer.toHexString(it.toInt() and 255)
                if (hexString.length < 2) {
                    sb.append("0")
                }
                sb.append(hexString)
            }
            return sb.toString()
        }
        // Null or empty input yields an empty string.
        return ""
    }
}
