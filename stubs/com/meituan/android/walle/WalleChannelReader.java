package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Walle channel reader (not served by any registry): reads the channel JSON that
 * the packaging step writes into the installed APK's signing block under id 0x71777777. An APK
 * without one (or no APK, as under a test host) gives null, or the default for the channel.
 */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        String channel = get(context, "channel");
        return channel == null ? defaultChannel : channel;
    }

    public static String get(Context context, String key) {
        try {
            JSONObject info = readChannelInfo(context.getApplicationInfo().sourceDir);
            return info == null ? null : info.optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject readChannelInfo(String apkPath) throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            // End of central directory (no comment): the central directory offset is at +16.
            ByteBuffer eocd = read(apk, apk.length() - 22, 22);
            if (eocd.getInt(0) != 0x06054b50) {
                return null;
            }
            long centralDir = eocd.getInt(16) & 0xffffffffL;
            // The signing block ends with its size (8 bytes) and the magic "APK Sig Block 42".
            ByteBuffer footer = read(apk, centralDir - 24, 24);
            if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = footer.getLong(0);
            ByteBuffer pairs = read(apk, centralDir - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new JSONObject(new String(value, StandardCharsets.UTF_8));
                }
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
