/*
 * Finds and caches the current process name, first from /proc/<pid>/cmdline and otherwise from
 * ActivityManager's list of running processes. It also tells whether a name denotes the main
 * process. The name sits in a volatile static field behind double-checked locking, so once a
 * non-empty name is found, later calls do no lookup work.
 */
package sg.bigo.sdk.push.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProcessUtils {

    private static volatile String processName;

    @CheckResult
    @Nullable
    public static String getProcessName(Context context) {
        // An empty result does not count as cached, so a failed lookup is retried on the next
        // call.
        if (TextUtils.isEmpty(processName)) {
            synchronized (ProcessUtils.class) {
                if(TextUtils.isEmpty(processName)) {
                    int pid = android.os.Process.myPid();
                    // This local shadows the field; the field is written only after both sources
                    // have been tried.
                    String processName = readProcessCmdline(pid);
                    if (TextUtils.isEmpty(processName)) {
                        processName = getProcessNameFromAm(context, pid);
                    }
                    ProcessUtils.processName = processName;
                }
            }
        }

        return processName;
    }

    @Nullable
    private static String getProcessNameFromAm(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> info = null;
        try {
            // Any error from the system call is swallowed and treated like an empty list.
            info = am.getRunningAppProcesses();
        } catch (Throwable _err) {
        }

        if (null != info) {
            for (ActivityManager.RunningAppProcessInfo process : info) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    @Nullable
    private static String readProcessCmdline(int pid) {
        FileReader reader = null;
        BufferedReader br = null;
        try{
            String line;
            reader = new FileReader("/proc/" + pid + "/cmdline");

            br = new BufferedReader(reader);
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content and trim() strips the trailing NUL, e.g. "app:push\0" becomes "app:push". An
            // empty file makes readLine return null, and the resulting exception is caught, giving
            // null.
            line = br.readLine().trim();

            return line;
        } catch (Exception e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Null counts as main. Any name containing ':', as in "app:push", marks a separate process.
     */
    public static boolean isMainProcess(@Nullable String processName) {
        return processName == null || !processName.contains(":");
    }
}
