/*
 * Bridges strings and AesCipher. It turns text into bytes with the platform default charset,
 * base64-encodes without line wrapping, and encrypts or decrypts with a fixed key. Most methods
 * return null or empty input unchanged and report failure as null. Base64.decode can still throw
 * IllegalArgumentException on malformed input.
 */
package sg.bigo.sdk.push.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

public class CryptoUtils {

    public static String base64Encode(String val) {
        return TextUtils.isEmpty(val) ? val : Base64.encodeToString(val.getBytes(), Base64.NO_WRAP);
    }

    public static String encryptToBase64(String val) {
        if (TextUtils.isEmpty(val)) {
            return val;
        }

        return encryptBytesToBase64(val.getBytes());
    }

    /**
     * Only base64-decodes and converts the bytes with the default charset; unlike decryptString,
     * no AES step happens here.
     */
    public static String decryptFromBase64(String val) {
        if (TextUtils.isEmpty(val)) {
            return val;
        }

        byte[] b = base64Decode(val);
        return b == null? null : new String(b, Charset.defaultCharset());
    }

    public static byte[] base64Decode(String val) {
        return val == null? null : Base64.decode(val, Base64.NO_WRAP);
    }

    public static String base64EncodeBytes(byte[] b) {
        return b == null? null : Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * Returns null when AesCipher.encrypt fails, because base64EncodeBytes passes null through.
     */
    public static String encryptBytesToBase64(byte[] b) {
        String password = "";
        return base64EncodeBytes(AesCipher.encrypt(password.getBytes(), b));
    }

    /**
     * Reverses encryptToBase64: base64-decode, AES-decrypt, then build text with the default
     * charset; null if decryption fails.
     */
    public static String decryptString(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }

        String password = "";
        byte[] b = AesCipher.decrypt(password.getBytes(), base64Decode(s));
        return b == null? null : new String(b, Charset.defaultCharset());
    }

    /**
     * Like decryptString, but keeps the raw bytes and has no empty check; null input yields null.
     */
    public static byte[] decryptToBytes(String s) {
        String password = "";
        return AesCipher.decrypt(password.getBytes(), base64Decode(s));
    }
}
