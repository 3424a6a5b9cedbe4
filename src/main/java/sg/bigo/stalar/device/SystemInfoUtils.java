/*
 * Reads the hardware serial and the total RAM that feed the device id; each method returns an
 * empty string rather than failing when its value cannot be read.
 */
package sg.bigo.stalar.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

import app.log.Logger;
import sg.bigo.common.AppContext;

/**
 * Description :获取设备序列号、内存等信息
 */
public final class SystemInfoUtils {

    /**
     * 获取设备序列号，SDK<26时返回空字符串
     *
     * @return serialNum
     */
    static String getSerial() {
        String serialNum = "";
        try {
            // Below API 26 nothing is read and "" is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serialNum = readSerialReflective();
            }
        } catch (Throwable exception) {
            Logger.info("\u83b7\u53d6sn\u9519\u8bef", exception.toString());
        }
        return serialNum;
    }

    private static String readSerialReflective() {
        String serial;
        try {
            // Build.getSerial is static, so the receiver passed to invoke is ignored; if the
            // lookup or the call throws, Build.SERIAL is used instead.
            Method method = Build.class.getDeclaredMethod("getSerial");
            if (method != null) {
                serial = (String) method.invoke(Build.class);
            } else {
                serial = "";
            }

        } catch (Throwable e) {
            Logger.info("\u83b7\u53d6getSerial\u9519\u8bef", e.toString());
            serial = Build.SERIAL;
        }

        // Every occurrence of "null" is stripped, so "nullAB12" becomes "AB12".
        if (serial == null || "".equals(serial)) {
            serial = "";
        } else if (serial.contains("null")) {
            //去掉其中的null
            serial = serial.replace("null", "");
        }
        return serial;
    }

    static String getTotalMemory() {
        ActivityManager am = (ActivityManager)AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String strSize = "";
        if (null != am) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            try {
                am.getMemoryInfo(mi);
                // totalMem is in bytes and becomes its decimal string; a missing service or a
                // failing call leaves "".
                strSize = mi.totalMem + "";
            } catch (Exception e) {
                Logger.info("\u8bfb\u53d6MemInfo\u5931\u8d25", "failMemAm with " + e.getMessage());
            }
        }
        return strSize;
    }

    public static String getEmptyValue() {
        return "";
    }

}
