package sg.bigo.common;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;

/**
 * The current process's name.
 */
public final class ProcessUtils {
    private static volatile String processName;

    private ProcessUtils() {
    }

    public static String getCurrentProcessName() {
        if (processName == null) {
            processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : readCmdline();
        }
        return processName;
    }

    public static String currentProcessName() {
        return getCurrentProcessName();
    }

    public static String getProcessName() {
        return getCurrentProcessName();
    }

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(String name) {
        return !TextUtils.isEmpty(name) && name.equals(AppContext.getContext().getPackageName());
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end);
        } catch (Exception e) {
            return null;
        }
    }
}
