/*
 * Runs shell commands that look for this app's processes and its WebView data lock file, then
 * writes their output to SLog. Both commands filter by the user/app identifier derived from the
 * process uid.
 */
package sg.bigo.stalar.util

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object SystemInfoDumper {
    private val executor =
        ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, LinkedBlockingQueue()).apply {
            allowCoreThreadTimeOut(true)
        }

    private fun getAppIdentifier(): String {
        val uid = android.os.Process.myUid()
        // For uid 1010123 this gives user 10 and app 123, so the result is "u10_a123".
        val userId = uid / 100000
        val appId = uid % 100000 - 10000
        return "u${userId}_a${appId}"
    }

    private fun dumpCommandOutput(cmd: String) {
        val statusInfo = ShellExecutor.execute(cmd, false)
        val fmtCmd = "[$cmd]"
        val fmtTag = "like_system_info" + (statusInfo.hashCode())
        // A non-null detail is logged once along with the result code. The message is split on
        // newlines, and each line is logged between start and end markers.
        statusInfo.getDetail()?.let {
            SLog.error(fmtTag, "$fmtCmd: ${statusInfo.getCode()}; $it")
        }
        statusInfo.getMessage()?.let { outputs ->
            SLog.warn(fmtTag, "--------start $fmtCmd--------")
            outputs.split("\n").forEach {
                SLog.warn(fmtTag, it)
            }
            SLog.warn(fmtTag, "--------end $fmtCmd--------")
        }
    }

    fun dumpProcessList() {
        val appId = getAppIdentifier()
        dumpCommandOutput("ps -A | grep $appId")
    }

    fun dumpLockedFiles() {
        val appId = getAppIdentifier()
        dumpCommandOutput("lsof | grep 'webview_data.lock' | grep $appId")
    }
}
