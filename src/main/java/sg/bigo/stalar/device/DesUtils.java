/*
 * Encrypts and decrypts strings with DES. Text and key become UTF-8 bytes, the cipher runs with
 * the provider's default transformation for "DES", and the ciphertext travels as Base64 through
 * Base64Codec. decryptText undoes encryptText's steps in reverse order, so both sides must use the
 * same key string.
 */
package sg.bigo.stalar.device;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesUtils {
    public static String encryptText(String text, String key) throws Exception {
        return Base64Codec.encode(desEncrypt(toUtf8Bytes(text), toUtf8Bytes(key)));
    }

    /**
     * A null input returns null instead of failing; Base64 or cipher errors propagate as
     * exceptions.
     */
    public static String decryptText(String text, String key) throws Exception {
        if (text == null) {
            return null;
        }

        byte[] result = desDecrypt(Base64Codec.decode(text), toUtf8Bytes(key));
        return toUtf8String(result);
    }

    /**
     * DESKeySpec reads the first 8 bytes of keyBytes and throws if fewer are given, so a key
     * string must encode to at least 8 UTF-8 bytes.
     */
    public static byte[] desEncrypt(byte[] data, byte[] keyBytes) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        return cipher.doFinal(data);
    }

    public static byte[] desDecrypt(byte[] data, byte[] keyBytes) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key, sr);
        return cipher.doFinal(data);
    }

    public static String toUtf8String(byte[] bytes) throws UnsupportedEncodingException {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] toUtf8Bytes(String str) throws UnsupportedEncodingException {
        return str.getBytes(StandardCharsets.UTF_8);
    }
}
