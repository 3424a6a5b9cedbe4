/*
 * Gives each non-main process its own WebView data directory on Android P and later, and removes
 * directories left by earlier runs. initDataDirSuffix must run first, before the process uses
 * WebView: it builds the suffix from the process name and adds ":<pid>" when another process holds
 * that directory's lock file. scheduleClearInvalidDataDirs then waits 30 seconds on the main
 * thread, moves to the IO executor and deletes sibling "<dir>:..." directories. The supported and
 * dataDirLocked flags set during init drive both steps.
 */
package sg.bigo.stalar.web

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import androidx.annotation.WorkerThread
import java.io.File
import java.io.FilenameFilter
import java.io.RandomAccessFile
import sg.bigo.common.FileUtils
import sg.bigo.common.MainThreadUtils
import sg.bigo.common.ProcessUtils
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.stalar.util.SLog

class PWebViewFix private constructor() {
  private val processName: String by lazy {
    ProcessUtils.currentProcessName()
  }

  /**
   * Set only by initDataDirSuffix; while false, scheduling and clearing do nothing.
   */
  private var supported = false
  private var dataDirSuffix: String? = null
  /**
   * True when this process fell back to a pid-suffixed directory, so cleanup must spare its own.
   */
  private var dataDirLocked = false

  @WorkerThread
  private fun clearInvalidDataDirs(context: Context) {
    if (!supported) return
    try {
      // 1. 获取当前进程的目录名
      val process = normalizeProcessName(processName)
      var dir = getWebViewDir(context, process)
      var dirName = dir.name
      // The main process has a null suffix, and appending ":<pid>" to it gives "null:<pid>", so
      // its pid-suffixed directories are named "<dir>_null:<pid>".
      if (process == null) dirName += "_null"
      // 2. 获取父目录
      val parentDir = dir.parentFile
      if (parentDir != null) {
        // 3. 过滤相关目录列表
        val filter: FilenameFilter =
          if (dataDirLocked) OtherProcessDirFilter(dirName) else PrefixDirFilter(dirName)
        val fileList = parentDir.listFiles(filter)
        // 4. 删除无效文件
        if (fileList != null) {
          for (file in fileList) {
            FileUtils.delete(file)
            SLog.debugShort(
              "PWebViewHelper",
              dirName + " clearInvalidWebViewDir: " + file
            )
          }
        }
      }
    } catch (e: Exception) {
      // Any failure is only logged; cleanup is best effort.
      SLog.error("PWebViewHelper", "clearInvalidDataDir(): maybe failed")
    }
  }

  @SuppressLint("NewApi")
  fun initDataDirSuffix(context: Context?) {
    // 1. 决定是否生效
    supported = context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    if (!supported) return
    // 2. 获取完整的进程名，作为目录后缀
    val process = normalizeProcessName(processName)
    dataDirSuffix = process
    // 3. 判断目录是否被其它进程占用
    if (isLockedByOtherProcess(context!!, process)) {
      // 4. 目录被占用，后缀添加唯一标识符
      dataDirLocked = true
      dataDirSuffix += ":" + Process.myPid()
    }
    // 5. 目录后缀不空
    if (!dataDirSuffix.isNullOrEmpty()) {
      // 6. 设置WebView，定制目录名
      SLog.debugShort(
        "PWebViewHelper",
        "WebView.setDataDirectorySuffix: $dataDirSuffix"
      )
      WebView.setDataDirectorySuffix(dataDirSuffix ?: "")
    }
  }

  fun scheduleClearInvalidDataDirs(context: Context) {
    // 启动主线程一个定时任务，再切到 IO 线程清理
    if (supported) {
      MainThreadUtils.postDelayed(30000L, ClearTask(this, context))
    }
  }

  private fun normalizeProcessName(processName: String?): String? {
    // The main process maps to null, so it gets no suffix and keeps the plain "webview" directory.
    return if (ProcessUtils.isMainProcess(processName)) null else processName
  }

  private fun getWebViewDir(context: Context, processName: String?): File {
    val suffix = if (!processName.isNullOrEmpty()) "_$processName" else ""
    return context.getDir("webview$suffix", Context.MODE_PRIVATE)
  }

  private fun isLockedByOtherProcess(context: Context, processName: String?): Boolean {
    // 1. 低于28时，不创建后缀
    if (context.applicationInfo.targetSdkVersion < Build.VERSION_CODES.P) return false
    // 2. 高于28，创建后缀
    val dir = getWebViewDir(context, processName).path
    val lockFile = File(dir, "webview_data.lock")
    // 3. 检验是否有其他进程用这个后缀
    return try {
      // tryLock returns null when another process holds the lock; a lock that is obtained is
      // released at once, because this is only a probe. Any exception counts as not locked.
      RandomAccessFile(lockFile, "rw").use { raf ->
        val lock = raf.channel.tryLock()
        val isLocked = lock == null
        lock?.close()
        isLocked
      }
    } catch (e: Exception) {
      false
    }
  }

  private class PrefixDirFilter(private val prefix: String) : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean {
      return dir.isDirectory && name.startsWith("$prefix:")
    }
  }

  private class OtherProcessDirFilter(private val prefix: String) : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean {
      return dir.isDirectory && name.startsWith(
        "$prefix:"
      ) && !name.endsWith(":" + Process.myPid())
    }
  }

  /**
   * Runs on the main thread after the delay and only hands the work to the IO executor.
   */
  private class ClearTask(
    val fix: PWebViewFix,
    val context: Context,
  ) : Runnable {
    override fun run() {
      AppExecutors.getInstance().execute(TaskType.IO, IoClearTask(this))
    }
  }

  private class IoClearTask(private val task: ClearTask) : Runnable {
    override fun run() {
      task.fix.clearInvalidDataDirs(task.context)
    }
  }

  companion object {
    /**
     * Lazy singleton; the default lazy mode creates it once, even under concurrent access.
     */
    val INSTANCE by lazy {
      PWebViewFix()
    }
  }
}
