/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, for CryptoUtils. Each
 * thread keeps one encryptor and decryptor pair in a ThreadLocal. The pair is built on that
 * thread's first request, from the key given then, and reused for later calls on the same thread.
 * encrypt and decrypt get a cipher through getCipher and run a single doFinal, turning every
 * failure into a logged error and a null result.
 */
package sg.bigo.sdk.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sg.bigo.sdk.push.PushSdk;

class AesCipher {

    /**
     * Both ciphers are initialised here with the same key and IV, so an unusable key length
     * surfaces as an exception from this constructor.
     */
    private static class CipherPair {
        @NonNull
        private final Cipher encryptor;
        @NonNull
        private final Cipher decryptor;

        private CipherPair(
                @NonNull byte[] bKey)
                throws NoSuchPaddingException, NoSuchAlgorithmException,
                InvalidAlgorithmParameterException, InvalidKeyException {
            SecretKeySpec sKey = new SecretKeySpec(bKey, "AES");
            encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
           encryptor.init(Cipher.ENCRYPT_MODE, sKey, createIv(bKey));
            decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor.init(Cipher.DECRYPT_MODE, sKey, createIv(bKey));
        }

        // The IV is a copy of the key bytes.
        private static IvParameterSpec createIv(@NonNull byte[] bKey) {
            byte[] bIv = new byte[bKey.length];
            System.arraycopy(bKey, 0, bIv, 0, bKey.length);
            return new IvParameterSpec(bIv);
        }
    }

    /**
     * Returns null for null input, when no cipher could be built, or when doFinal throws; callers
     * must treat null as failure.
     */
    static byte[] encrypt(@NonNull byte[] key, byte[] bytesToEncrypt) {
        if (bytesToEncrypt == null) {
            return null;
        } else {
            try {
                final Cipher cipher = getCipher(key, Cipher.ENCRYPT_MODE);
                if (cipher != null) {
                    // doFinal resets the cipher to its initialised state, which lets the cached
                    // instance serve the next call.
                    return cipher.doFinal(bytesToEncrypt);
                } else {
                    PushSdk.logError("bigo-push", "");
                }
            } catch (Exception e) {
                PushSdk.logError("bigo-push", "" + e);
            }
        }

        return null;
    }

    /**
     * Same contract as encrypt. A wrong key or corrupted data usually raises BadPaddingException,
     * which is caught and turned into null.
     */
    static byte[] decrypt(@NonNull byte[] key, byte[] bytesToDecrypt) {
        if (bytesToDecrypt == null) {
            return null;
        } else {
            try {
                final Cipher cipher = getCipher(key, Cipher.DECRYPT_MODE);
                if (cipher != null) {
                    return cipher.doFinal(bytesToDecrypt);
                } else {
                    PushSdk.logError("bigo-push", "");
                }
            } catch (Exception e) {
                PushSdk.logError("bigo-push", "" + e);
            }
        }

        return null;
    }

    /**
     * Holds at most one pair per thread and is never cleared, so a pair lives as long as its
     * thread.
     */
    private static final ThreadLocal<CipherPair> cipherHolder = new ThreadLocal<>();

    @Nullable
    private static synchronized Cipher getCipher(@NonNull byte[] bKey, int mode) {
        CipherPair pair = cipherHolder.get();
        Cipher cipher = null;
        // The key argument is read only when this thread has no pair yet.
        if (pair == null) {
            try {
                cipherHolder.set(pair = new CipherPair(bKey));
            } catch (Exception e) {
                // On failure nothing is stored, so the next call on this thread tries again.
                PushSdk.logError("bigo-push", "AesCipherget cipher error." + e);
            }
        }
        if (pair != null) {
            cipher = Cipher.ENCRYPT_MODE == mode ? pair.encryptor : pair.decryptor;
        }
        return cipher;
    }
}
