/*
 * Gzips a string's UTF-8 bytes and returns them Base64-encoded with the default flags, which
 * insert line breaks.
 */
package sg.bigo.apm.common;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具
 */
public final class CompressUtils {
    private static final String TAG = "a";

    /**
     * 返回基于base64编码的字符串
     */
    public static String compressToBase64(String text) {
        byte[] bytes = compressToBytes(text);
        // Null comes only from null or empty input, so both give an empty string rather than the
        // Base64 of an empty gzip stream.
        if (bytes == null) {
            return "";
        }

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 返回压缩结果，编码为UTF-8
     */
    private static byte[] compressToBytes(String text) {
        return gzipEncode(text, "UTF-8");
    }

    /**
     * Gzip算法压缩
     */
    private static byte[] gzipEncode(String text, String charset) {
        if (text == null || text.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;

        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(charset));
            // Closing writes the gzip trailer into out; an IOException is only logged, and the
            // bytes written so far are still returned.
            gzip.close();
        } catch (IOException e) {
            Log.e(TAG, "compressToByte error : " + e.getMessage());
        }

        return out.toByteArray();
    }
}
