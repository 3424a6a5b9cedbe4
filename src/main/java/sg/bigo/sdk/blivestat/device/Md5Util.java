/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as 32 lowercase hex characters.
 * toHex and toUtf8Bytes are the two steps that md5 chains together.
 */
package sg.bigo.sdk.blivestat.device;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Util {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * A null message throws NullPointerException from getBytes.
     */
    public static String md5(String message) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(toUtf8Bytes(message));
        return toHex(hash);
    }

    public static String toHex(byte[] bytes) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading one, so
                // zeros are kept. For example, 0x0A gives 266 ("10a"), which becomes "0a", and
                // byte −1 masks to 255, giving "1ff" and then "ff". A null array yields "".
                result.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
        }
        return result.toString();
    }

    public static byte[] toUtf8Bytes(String message) throws UnsupportedEncodingException {
        return message.getBytes("UTF-8");
    }
}
