/*
 * Collects diagnostics about the current process from /proc and from ApplicationInfo. Each
 * function opens its own source and returns plain strings. Failures are not thrown:
 * readProcessStatus puts the exception text in its error field, and the other functions return
 * that text in place of the value.
 */
package sg.bigo.stalar.util

import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

/*
 * These utils read system files (like the files in /proc, which must be read in a formatted way)
 */

/**
 * read from /proc/[pid]/status
 */
fun readProcessStatus(): ProcessStatus {
    // Each field stays null when its label never appears in the file.
    var threadNum: String? = null
    var vmPeak: String? = null
    var vmSize: String? = null
    var error: String? = null
    try {
        BufferedReader(FileReader("/proc/${Process.myPid()}/status")).use { reader ->
            var line = reader.readLine()
            while (line != null) {
                when {
                    // A later matching line overwrites an earlier value, and the value keeps
                    // whatever follows the label, including any unit.
                    line.contains("Threads:") -> threadNum = line.removePrefix("Threads:").trim()
                    line.contains("VmPeak:") -> vmPeak = line.removePrefix("VmPeak:").trim()
                    line.contains("VmSize:") -> vmSize = line.removePrefix("VmSize:").trim()
                }
                line = reader.readLine()
            }
        }
    } catch (e: Exception) {
        error = e.toString()
    }
    return ProcessStatus(threadNum, vmPeak, vmSize, error)
}

/**
 * read from /proc/[pid]/limits
 */
fun readMaxOpenFiles(): String? = try {
    BufferedReader(FileReader("/proc/${Process.myPid()}/limits")).use { reader ->
        var line = reader.readLine()
        // Stops at the first line with the label; at end of file line is null, so the function
        // returns null.
        while (line != null && !line.contains("Max open files")) {
            line = reader.readLine()
        }
        line?.removePrefix("Max open files")?.trim()
    }
} catch (e: Exception) {
    e.toString()
}

/**
 * count from /proc/[pid]/fd
 */
fun countOpenFds(): String = try {
    // A null listing becomes the text "null" through the outer toString.
    File("/proc/${Process.myPid()}/fd").list()?.size?.toString().toString()
} catch (e: Exception) {
    e.toString()
}

/**
 * read primaryCpuAbi from ApplicationInfo via reflection
 */
fun readPrimaryCpuAbi(context: Context): String? = try {
    context.applicationInfo.javaClass.getField("primaryCpuAbi")
        .get(context.applicationInfo) as String?
} catch (e: Exception) {
    e.toString()
}
