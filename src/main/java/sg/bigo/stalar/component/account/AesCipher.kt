/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using one fixed key
 * and one fixed IV, so the same input always gives the same output and decrypt undoes encrypt.
 * UserData.save runs its serialized bytes through encrypt before writing the file, and
 * UserData.load runs the file bytes through decrypt before deserializing them. Neither method
 * throws the checked crypto exceptions: each one is logged under the "SDKCipher" tag and turned
 * into a fallback return value.
 */
package sg.bigo.stalar.component.account

import android.content.Context
import app.log.Logger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC cipher for the locally stored user data.
 */
internal object AesCipher {
    // A placeholder: the key is not in the tree.
    private val KEY = "placeholder-key!".toByteArray()

    /**
     * Sixteen bytes, one AES block, which is the IV length CBC needs; encrypt and decrypt must
     * share it or the first decrypted block comes out wrong.
     */
    private val ZERO_IV = byteArrayOf(
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0
    )

    fun encrypt(context: Context?, data: ByteArray?): ByteArray? {
        val key = SecretKeySpec(KEY, "AES")
        val ivParams = IvParameterSpec(ZERO_IV)
        // Nothing assigns this, so every catch that returns it returns null.
        var bytes: ByteArray? = null
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // Mode 1 is Cipher.ENCRYPT_MODE. PKCS5 padding always adds 1 to 16 bytes, so a 20-byte
            // input gives 32 bytes and a 16-byte input also gives 32.
            cipher.init(1, key, ivParams)
            cipher.doFinal(data)
        } catch (e: NoSuchAlgorithmException) {
            Logger.error("SDKCipher", "sdk cipher.encrypt failed, no such algorithm", e)
            // When AES itself is missing, the input comes back unencrypted, while the other
            // failures return null.
            data
        } catch (e: NoSuchPaddingException) {
            Logger.error("SDKCipher", "sdk cipher.encrypt failed", e)
            bytes
        } catch (e: InvalidKeyException) {
            Logger.error("SDKCipher", "sdk cipher.encrypt failed", e)
            bytes
        } catch (e: InvalidAlgorithmParameterException) {
            Logger.error("SDKCipher", "sdk cipher.encrypt failed", e)
            bytes
        } catch (e: IllegalBlockSizeException) {
            Logger.error("SDKCipher", "sdk cipher.encrypt failed", e)
            bytes
        } catch (e: BadPaddingException) {
            Logger.error("SDKCipher", "sdk cipher.encrypt failed", e)
            bytes
        }
    }

    /**
     * Expects whole 16-byte blocks made with the same key and IV, so the 32 bytes from encrypting
     * 20 bytes come back as those 20. Any other length raises IllegalBlockSizeException, and a
     * wrong key or damaged data usually fails the padding check; both give null.
     */
    fun decrypt(input: ByteArray): ByteArray? {
        val key = SecretKeySpec(KEY, "AES")
        val ivParams = IvParameterSpec(ZERO_IV)
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(2, key, ivParams)
            cipher.doFinal(input)
        } catch (e: NoSuchAlgorithmException) {
            Logger.error(
                "SDKCipher",
                "sdk cipher.decrypt new key failed, input len:" + input.size + ",input data:" + Arrays.toString(input),
                e
            )
            // Returning the input unchanged matches encrypt's fallback, so bytes written
            // unencrypted on a device without AES are read back as they are.
            input
        } catch (e: InvalidKeyException) {
            Logger.error(
                "SDKCipher",
                "sdk cipher.decrypt new key failed,input len:" + input.size + ",input data:" + Arrays.toString(input),
                e
            )
            null
        } catch (e: InvalidAlgorithmParameterException) {
            Logger.error(
                "SDKCipher",
                "sdk cipher.decrypt new key failed,input len:" + input.size + ",input data:" + Arrays.toString(input),
                e
            )
            null
        } catch (e: NoSuchPaddingException) {
            Logger.error(
                "SDKCipher",
                "sdk cipher.decrypt new key failed,input len:" + input.size + ",input data:" + Arrays.toString(input),
                e
            )
            null
        } catch (e: IllegalBlockSizeException) {
            Logger.error(
                "SDKCipher",
                "sdk cipher.decrypt new key failed,input len:" + input.size + ",input data:" + Arrays.toString(input),
                e
            )
            null
        } catch (e: BadPaddingException) {
            Logger.error(
                "SDKCipher",
                "sdk cipher.decrypt new key failed,input len:" + input.size + ",input data:" + Arrays.toString(input),
                e
            )
            null
        }
    }
}
