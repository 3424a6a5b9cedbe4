/*
 * Persists the device id as Base64-encoded DES ciphertext in two files with the same name, one in
 * the app's private files directory and one at the root of external storage. The name is "device",
 * then a suffix, then the MD5 of the package name, and every call shown passes an empty suffix.
 * Reads load the file and then decrypt; writes encrypt and then store. An id that is empty, or
 * that fails to encrypt or decrypt, becomes null.
 */
package sg.bigo.stalar.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import sg.bigo.sdk.blivestat.device.Md5Utils;
import sg.bigo.common.FileUtils;
import sg.bigo.stalar.util.SLog;

final class DeviceIdStorage {

    /**
     * Writes only the private copy and, unlike saveDeviceId, lets exceptions reach the caller.
     */
    public static void saveInternal(Context context, String deviceId) {
        writeInternalFile(context, deviceId, "");
    }

    /**
     * Writes the private copy first; any exception is logged and swallowed, and if the private
     * write throws, the external write is skipped.
     */
    static void saveDeviceId(Context context, String deviceId) {
        try {
            writeInternalFile(context, deviceId, "");

            writeExternalFile(context, deviceId, "");
        } catch (Exception e) {
            SLog.errorWithThrowable("DeviceIDStorageUtils", "Save failed", e);
        }
    }

    /**
     * With an empty suffix the result is the files directory, a separator, "device", and the
     * package-name hash joined directly.
     */
    private static String internalFilePath(Context context, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getFilesDir().getAbsolutePath());
        builder.append(File.separator);
        builder.append("device");
        builder.append(suffix);
        builder.append(Md5Utils.md5Text(context.getPackageName()));
        String name = builder.toString();
        builder.setLength(0);

        return name;
    }

    private static String readInternalFile(Context context, String suffix) {
        String id = FileUtils.readString(new File(internalFilePath(context, suffix)));
        return decrypt(id);
    }

    /**
     * Returns null for an empty id and when encryption throws, so null can be what reaches the
     * file writer.
     */
    private static String encrypt(String id) {
        if (!TextUtils.isEmpty(id)) {
            try {
                return DesUtils.encryptText(id, "PLACEHOLDER_DES_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * An empty or undecryptable file yields null, which DeviceIdUtils treats as no stored id.
     */
    private static String decrypt(String id) {
        if (!TextUtils.isEmpty(id)) {
            try {
                return DesUtils.decryptText(id, "PLACEHOLDER_DES_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    static String readInternalId(Context context) {
        return readInternalFile(context, "");
    }

    static String readExternalId(Context context) {
        return readExternalFile(context, "");
    }

    private static String externalFilePath(Context context, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        builder.append(File.separator);
        builder.append("device");
        builder.append(suffix);
        builder.append(Md5Utils.md5Text(context.getPackageName()));
        String name = builder.toString();
        builder.setLength(0);

        return name;
    }

    private static String readExternalFile(Context context, String suffix) {
        String id = FileUtils.readString(new File(externalFilePath(context, suffix)));
        return decrypt(id);
    }

    private static void writeExternalFile(Context context, String deviceId, String suffix) {
        String id = encrypt(deviceId);
        FileUtils.writeToFile(new File(externalFilePath(context, suffix)), id);
    }

    private static void writeInternalFile(Context context, String deviceId, String suffix) {
        String id = encrypt(deviceId);
        FileUtils.writeToFile(new File(internalFilePath(context, suffix)), id);
    }
}
