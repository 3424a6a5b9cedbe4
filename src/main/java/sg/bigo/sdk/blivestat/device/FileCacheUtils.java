/*
 * Stores byte records in the app's private files directory, each framed as a 4-byte big-endian
 * length followed by that many payload bytes, and reads them back. saveBytes writes one framed
 * record and saveByteList writes many in one stream, both appending or overwriting.
 * loadCacheByteList parses the same framing through bytesToInt, which mirrors toBigEndianBytes.
 * The text helpers wrap FileUtils for whole-file string storage in the same directory.
 */
package sg.bigo.sdk.blivestat.device;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.bigo.common.FileUtils;
import sg.bigo.sdk.blivestat.log.LogRouter;

public class FileCacheUtils {
    /**
     * Returns an empty list for a null context or a missing file; otherwise it returns the records
     * parsed up to the first point where the framing stops making sense. Each length prefix is
     * checked against the bytes not yet accounted for. For example, a 14-byte file holding two
     * 3-byte records gives 14-4=10 >= 3, leaving 7, then 7-4=3 >= 3, leaving 0, and the next read
     * reaches end of file.
     */
    public static CopyOnWriteArrayList<byte[]> loadCacheByteList(Context context, String filename) {
        File f;
        FileInputStream fis;
        CopyOnWriteArrayList<byte[]> cacheArrayList = new CopyOnWriteArrayList<>();
        boolean tooLargeLength = false;
        if (context == null) {
            return cacheArrayList;
        }
        int readLength;
        f = new File(context.getFilesDir(), filename);
        if (!f.exists()) {
            return cacheArrayList;
        }
        InputStream instream = null;
        try {
            fis = new FileInputStream(f.getAbsolutePath());
            instream = fis;
            boolean returnFlag = true;
            long fileLength = f.length();
            while (returnFlag) {
                byte[] lengthBytes = new byte[4];
                int readByte = fis.read(lengthBytes, 0, 4);
                // Parsing stops at end of file, at a prefix larger than the remaining length, or
                // at a zero or negative length.
                if (readByte != -1 && (fileLength = fileLength - 4) >= (readLength = bytesToInt(lengthBytes)) && readLength > 0) {
                    fileLength -= readLength;
                    // A record above 5 MiB aborts parsing, and the whole cache file is deleted
                    // once the stream is closed; records already read are still returned.
                    if (readLength > 5 * 1024 * 1024) {
                        tooLargeLength = true;
                        break;
                    }
                    byte[] recordBytes = new byte[readLength];
                    readByte = fis.read(recordBytes, 0, readLength);
                    // A short read means the record is truncated, so it is dropped and parsing
                    // ends.
                    if (readByte != -1 && readByte == readLength) {
                        cacheArrayList.add(recordBytes);
                    } else {
                        returnFlag = false;
                    }
                } else {
                    returnFlag = false;
                }
            }
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tooLargeLength) {
            f.delete();
            LogRouter.info("BLiveStatisSDK", "loadCacheByteDataFromFile too largeLength");
        }
        return cacheArrayList;
    }

    public static String readText(Context context, String filename) {
        File mFile = new File(context.getFilesDir(), filename);
        return FileUtils.readString(mFile);
    }

    /**
     * The file is prepared before the emptiness check, so empty or null text still reaches
     * prepareFile but never writeToFile.
     */
    public static void saveText(Context context, String text, String filename) {
        File mFile = new File(context.getFilesDir(), filename);
        FileUtils.prepareFile(mFile);
        if (TextUtils.isEmpty(text)) {
            LogRouter.info("BLiveStatisSDK", "save data to file" + filename + " error");
            return;
        }
        FileUtils.writeToFile(mFile, text);
    }

    public static boolean deleteFile(Context context, String filename) {
        File mFile = new File(context.getFilesDir(), filename);
        return FileUtils.delete(mFile);
    }

    /**
     * Writes every record with its length prefix; if append is false, the file is truncated first.
     * A null context or list, or an empty filename, makes the call a no-op. Exceptions are printed
     * and swallowed, so a failure can leave a partly written file.
     */
    public static void saveByteList(Context context, CopyOnWriteArrayList<byte[]> dataList, String filename, boolean append) {
        File f;
        FileOutputStream fos;
        if (context == null || dataList == null) {
            return;
        }
        if (TextUtils.isEmpty(filename)) {
            return;
        }
        f = new File(context.getFilesDir(), filename);
        OutputStream instream = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            fos = new FileOutputStream(f.getAbsolutePath(), append);
            instream = fos;
            Iterator<byte[]> it = dataList.iterator();
            int writeSize = 0;
            while (it.hasNext()) {
                byte[] dataByte = it.next();
                int dataLength = dataByte.length;
                byte[] lengthBytes = toBigEndianBytes(dataLength);
                fos.write(lengthBytes);
                fos.write(dataByte);
                // The count covers the payload plus the 4-byte prefix. With 100-byte records,
                // 157*104=16328 does not exceed 16384 but 158*104=16432 does, so the flush comes
                // after the 158th record and the count resets.
                writeSize += dataLength + lengthBytes.length;
                if (writeSize > 16384) {
                    fos.flush();
                    writeSize = 0;
                }
            }
            fos.flush();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-record form of saveByteList, writing one prefix plus the array, with the same no-op
     * and exception rules.
     */
    public static void saveBytes(Context context, byte[] dataList, String filename, boolean append) {
        File f;
        FileOutputStream fos;
        if (context == null || dataList == null) {
            return;
        }
        if (TextUtils.isEmpty(filename)) {
            return;
        }
        f = new File(context.getFilesDir(), filename);
        OutputStream instream = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            fos = new FileOutputStream(f.getAbsolutePath(), append);
            instream = fos;
            byte[] lengthBytes = toBigEndianBytes(dataList.length);
            fos.write(lengthBytes);
            fos.write(dataList);
            fos.flush();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encodes the value as exactly four bytes, most significant first; for example, 300 becomes 00
     * 00 01 2C.
     */
    private static byte[] toBigEndianBytes(int num) {
        return ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.BIG_ENDIAN).putInt(num).array();
    }

    /**
     * Returns 0 for a null array or one shorter than 4 bytes, which fails the readLength > 0 check
     * in loadCacheByteList.
     */
    private static int bytesToInt(byte[] bytes) {
        if (bytes == null || bytes.length < (Integer.SIZE / Byte.SIZE)) {
            return 0;
        }
        return ByteBuffer.wrap(bytes, 0, (Integer.SIZE / Byte.SIZE)).order(ByteOrder.BIG_ENDIAN).getInt();
    }
}
