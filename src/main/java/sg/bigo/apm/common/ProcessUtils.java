/*
 * Finds the current process name once and caches it in a volatile field. getProcessName reads
 * /proc/<pid>/cmdline first and falls back to matching the pid among ActivityManager's running
 * processes. Double-checked locking makes concurrent first callers resolve the name only once.
 */
package sg.bigo.apm.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProcessUtils {
    private static volatile String processName = null;

    @Nullable
    private static String readProcessCmdline(int pid) {
        FileReader reader = null;
        BufferedReader cmdlineReader = null;

        try {
            reader = new FileReader("/proc/" + pid + "/cmdline");
            cmdlineReader = new BufferedReader(reader);
            // cmdline is NUL-separated with no newline, so readLine returns the whole content and
            // trim strips the trailing NUL characters; a missing file or a null line ends in the
            // catch and yields null.
            return cmdlineReader.readLine().trim();
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(cmdlineReader);
            IoUtils.close(reader);
        }

        return null;
    }

    /**
     * 先判断进程字符串是否已经有具体数值，如果已经有就直接返回进程字符串
     * 反之就取进程锁，进程锁上以后解析出进程字符串再返回
     * <p>
     * {@link FileReader}读取到/proc/pid/cmdline，然后从其中拿到进程字符串
     * Get process name of current process. May return null if the process name can't be read
     *
     * @return current process name, packageName for main process
     */
    @Nullable
    @CheckResult
    public static final String getProcessName() {
        // A null or empty cache means the name is not yet resolved, so when both sources fail each
        // later call tries again.
        if (TextUtils.isEmpty(processName)) {
            synchronized (ProcessUtils.class) {
                if (TextUtils.isEmpty(processName)) {
                    int pid = Process.myPid();
                    // This local shadows the field, which is assigned only once the final value is
                    // chosen, so other threads never see an intermediate name.
                    String processName = readProcessCmdline(pid);
                    if (TextUtils.isEmpty(processName)) {
                        processName = getProcessNameFromActivityManager(pid);
                    }
                    ProcessUtils.processName = processName;
                }
            }
        }

        return processName;
    }

    //通过系统的activityManager中的正在运行的进程进行匹配，找到相关进程返回
    @Nullable
    private static final String getProcessNameFromActivityManager(int pid) {
        ActivityManager activityManager
                = (ActivityManager) AppUtils.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        try {
            // Any failure of the system call is swallowed and treated as no list, which ends in
            // null.
            processes = activityManager.getRunningAppProcesses();
        } catch (Throwable ignored) {
        }

        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }

        return null;
    }

}
