/*
 * Supplies a device id that is read from storage or generated, then kept in a static field for
 * later calls. getDeviceId prefers the private-file copy, then the external one, and only
 * otherwise builds a new id, which it writes back through DeviceIdStorage. A built id is the MD5
 * of the Android ID, an empty MAC slot, the serial, the model, total memory and the package name.
 * When neither the Android ID nor the serial passes validation, the MD5 of random data is used
 * instead.
 */
package sg.bigo.stalar.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import java.util.UUID;

import app.log.Logger;
import sg.bigo.sdk.blivestat.device.Md5Utils;

public class DeviceIdUtils {

    /**
     * Serial values that isNotFakeSerial rejects, compared case-insensitively.
     */
    private static final String[] KNOWN_FAKE_IDS = {"0123456789ABCDEF", "unknown", "1234567890ABCDEF", "F", "0123456789",
        "0123456789012345678901234567890", "ZTEBV0820", "LS5002", "LenovoTAB2A8", "itelit1512012345",
        "0123456789SYMPHONY", "0123456789AACDEF", "0123456789INTEX", "01234567", "XD00000000", "0123456DE7F7B150",
        "123456789ABCDEFG", "1234567890ABC", "0000000000000000"};
    private static String deviceId;
    private static String cachedAndroidId;

    /**
     * Synchronized so that concurrent first calls share one lookup. A non-empty cached id returns
     * at once; otherwise the internal copy beats the external one, and the chosen id is saved to
     * both files, which copies an external-only id back into private storage.
     */
    @WorkerThread
    public synchronized static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            String internalDeviceId = DeviceIdStorage.readInternalId(context);
            try {
                String externalDeviceId = DeviceIdStorage.readExternalId(context);
                if (!TextUtils.isEmpty(internalDeviceId)) {
                    deviceId = internalDeviceId;
                } else if (!TextUtils.isEmpty(externalDeviceId)) {
                    deviceId = externalDeviceId;
                } else {
                    deviceId = generateDeviceId(context);
                    Logger.warn("DeviceIDUtils", "first generate v2 device id " + deviceId);
                }

                DeviceIdStorage.saveDeviceId(context, deviceId);
            } catch (Exception e) {
                // Reached when a step in the try block throws, such as reading the external file;
                // the external copy is then ignored and only the private file is written.
                if (!TextUtils.isEmpty(internalDeviceId)) {
                    deviceId = internalDeviceId;
                } else {
                    deviceId = generateDeviceId(context);
                    Logger.warn("DeviceIDUtils", "first generate v2 device id " + deviceId);
                }

                DeviceIdStorage.saveInternal(context, deviceId);
            }

            Logger.warn("DeviceIDUtils", "latest device id " + deviceId);
        }
        // Callers receive an empty string rather than null.
        if (deviceId == null) {
            Logger.warn("DeviceIDUtils", "device id end with null  ");

            return "";
        } else {
            return deviceId;
        }
    }

    private static boolean isValidMac(String mac) {
        return !TextUtils.isEmpty(mac) && !"00:90:4C:11:22:33".equalsIgnoreCase(mac);
    }

    private static boolean isNotFakeSerial(String serial) {
        if (TextUtils.isEmpty(serial)) {
            return false;
        }

        for (String knownFakeSerial : KNOWN_FAKE_IDS) {
            if (serial.equalsIgnoreCase(knownFakeSerial)) {
                return false;
            }
        }

        return true;
    }

    private static String generateDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // getEmptyValue always returns "", so isValidMac fails, and the random branch below is
        // taken whenever the Android ID is empty or rejected and the serial is empty or listed in
        // KNOWN_FAKE_IDS.
        String macAddress = SystemInfoUtils.getEmptyValue();
        String serial = SystemInfoUtils.getSerial();
        String model = Build.MODEL;
        String totalMem = SystemInfoUtils.getTotalMemory();

        // 没有任何可用的硬件标识时使用随机id
        if (!isValidAndroidId(androidId) && !isValidMac(macAddress) && !isNotFakeSerial(serial)) {
            return generateRandomId(context, model);
        }

        // For Android ID "a1", serial "S9", model "M", memory "4096" and package "p", the hashed
        // string is "a1__S9_M_4096_p", with the empty MAC between the two underscores.
        StringBuilder sb = new StringBuilder();
        sb.append(androidId).append("_").append(macAddress).append("_").append(serial).append("_").append(model).append("_").append(totalMem).append("_").append(context.getPackageName());
        return Md5Utils.md5Text(sb.toString());
    }

    /**
     * Caches the first non-null value. With a null context or a failed lookup nothing is cached
     * and "" is returned, so a later call tries again.
     */
    public static String getAndroidId(Context context) {
        try {
            if (cachedAndroidId == null && context != null) {
                cachedAndroidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            }
        } catch (Exception e) {
            Logger.error("DeviceIDUtils", "Get android id with exception");
        }

        return cachedAndroidId != null ? cachedAndroidId : "";
    }

    /**
     * Each call yields a different value because of the random UUID and the current time, so such
     * an id stays stable only through the stored copies.
     */
    public static String generateRandomId(Context context, String model) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder();

        sb.append(uuid).append(model).append(System.currentTimeMillis()).append(context.getPackageName());
        return Md5Utils.md5Text(sb.toString());
    }

    private static boolean isValidAndroidId(String androidId) {
        return !TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equalsIgnoreCase(androidId);
    }
}
