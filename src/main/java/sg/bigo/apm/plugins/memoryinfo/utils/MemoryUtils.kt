/*
 * Gathers process and device memory diagnostics. Top-level extensions find an OutOfMemoryError in
 * a cause chain, classify it by message, and group threads by name pattern to pick a dominant
 * group. MemoryUtils reads /proc files, the Java runtime, Debug and ActivityManager.
 * getMemoryInfo() combines these into one snapshot in KB and records how long the collection took.
 * Most readers catch every Throwable and return a neutral value (0, -1, empty or null). They print
 * the stack trace only when AppContext.isEnabled() is false.
 */
package sg.bigo.apm.plugins.memoryinfo.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import android.os.Process
import android.os.SystemClock
import android.system.Os
import java.io.File
import sg.bigo.common.AppContext
import sg.bigo.apm.plugins.memoryinfo.data.MemoryInfo
import sg.bigo.apm.plugins.memoryinfo.data.PssInfo
import sg.bigo.apm.plugins.memoryinfo.data.SysInfo
import sg.bigo.apm.plugins.memoryinfo.data.VmInfoHolder
import sg.bigo.apm.plugins.memoryinfo.data.VmStat

/**
 * Walks the cause chain starting at this throwable and returns the first OutOfMemoryError. It
 * returns null when the chain ends, or after 28 throwables have been checked, which also bounds a
 * cyclic chain.
 */
fun Throwable.findOutOfMemoryError(): OutOfMemoryError? {
    var ex = this
    var depth = 0
    while (1 == 1) {
        if (ex is OutOfMemoryError) {
            return ex
        }
        depth++
        if (depth > 27) {
            return null
        }
        ex = ex.cause ?: return null
    }
    return null
}

/**
 * Returns 1 when the message contains pthread_create, 2 when it contains allocate JNI Env, and 0
 * for any other or null message. If both substrings appear, pthread_create wins.
 */
fun OutOfMemoryError.getOomType(): Int {
    val msg = message
    if (msg != null) {
        return when {
            msg.contains("pthread_create") -> {
                1
            }
            msg.contains("allocate JNI Env") -> {
                2
            }
            else -> {
                0
            }
        }
    }
    return 0
}

/**
 * Replaces every digit run in each thread name with **, so pool-3-thread-12 becomes
 * pool-**-thread-**. It then counts threads per normalized name, keeps groups strictly larger than
 * threshold, and sorts them by count, largest first. Any exception yields an empty list.
 */
fun Array<out Thread>.groupThreads(threshold: Int): List<Pair<String, Int>> {
    try {
        val regex = "\\d+".toRegex()
        return asSequence()
            .map { regex.replace(it.name, "**") }
            .groupBy({ it }, { it })
            .map { it.key to it.value.size }
            .filter { it.second > threshold }
            .sortedByDescending { it.second }
    } catch (e: Throwable) {
        if (!AppContext.isEnabled()) {
            e.printStackTrace()
        }
        return emptyList()
    }
}

/**
 * Expects the list sorted by descending count, as groupThreads returns it. It returns the first
 * key, but skips the generic Thread-** and pool-**-thread-** names when their count is below 40.
 * If every entry is skipped, the first entry is returned anyway; an empty list gives an empty
 * string. For example, [(Thread-**, 30), (Worker-**, 20)] gives Worker-**.
 */
fun List<Pair<String, Int>>.pickDominantThreadGroup() : String {
    if (isEmpty()) {
        return ""
    }
    for ((key, count) in this) {
        if (key == "Thread-**" || key == "pool-**-thread-**") {
            if (count < 40) {
                continue
            }
        }
        return key
    }
    return this[0].first
}

object MemoryUtils {

    /**
     * Runs cat as a child process and waits for it. The output is parsed after newlines, tabs and
     * spaces are removed; unparsable output or any error gives 0.
     */
    fun getThreadsMax(): Int {
        return try {
            val process = Runtime.getRuntime().exec("cat /proc/sys/kernel/threads-max")
            process.waitFor()
            process.inputStream.bufferedReader().use { reader ->
                val regex = Regex("[\n\t ]")
                reader.readText().replace(regex, "").toIntOrNull()
            } ?: 0
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            0
        }
    }

    /**
     * Returns the full memory-map text of this process, which can be large; a read failure gives
     * an empty string.
     */
    fun getProcMaps(): String {
        return try {
            val path = "/proc/${Process.myPid()}/maps"
            File(path).inputStream().bufferedReader().use { reader ->
                reader.readText()
            }
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            ""
        }
    }

    /**
     * Reads this process's status file and takes the first digit run on each line that matches a
     * field name, ignoring case. The Vm fields come in kB, as the file gives them. Any field that
     * never matches stays 0.
     */
    fun getProcStatus(): VmInfoHolder? {
        return try {
            val INT_PATTERN = Regex("\\d+")
            val extractValue: (String) -> Int = { line ->
                INT_PATTERN.find(line)?.value?.toIntOrNull() ?: 0
            }

            val path = "/proc/${Process.myPid()}/status"
            File(path).inputStream().bufferedReader().use { reader ->
                var threadCount = 0
                var memoryVmSize = 0
                var memoryVmPeak = 0
                var memoryVmRSS = 0
                var memoryVmHWM = 0
                for (line in reader.lineSequence()) {
                    when {
                        line.contains("Threads", ignoreCase = true) -> {
                            threadCount = extractValue(line)
                        }

                        line.contains("VmSize", ignoreCase = true) -> {
                            memoryVmSize = extractValue(line)
                        }

                        line.contains("VmPeak", ignoreCase = true) -> {
                            memoryVmPeak = extractValue(line)
                        }

                        line.contains("VmRSS", ignoreCase = true) -> {
                            memoryVmRSS = extractValue(line)
                        }

                        line.contains("VmHWM", ignoreCase = true) -> {
                            memoryVmHWM = extractValue(line)
                        }
                    }
                    // Once all five values are non-zero, the rest of the file is skipped;
                    // otherwise the whole file is read.
                    if (threadCount != 0
                        && memoryVmSize != 0
                        && memoryVmPeak != 0
                        && memoryVmRSS != 0
                        && memoryVmHWM != 0
                    ) {
                        break
                    }
                }
                VmInfoHolder(
                    threadCount,
                    VmStat(
                        memoryVmSize,
                        memoryVmPeak,
                        memoryVmRSS,
                        memoryVmHWM,
                    )
                )
            }
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            null
        }
    }

    /**
     * Resolves each entry in this process's fd directory to its link target. Socket and pipe
     * targets collapse into the words socket and pipe. Returns the per-target counts from
     * summarizeFds, or an empty string when the directory cannot be listed.
     */
    fun getFdSummary(): String {
        return try {
            val pid = Process.myPid()
            val fdFiles = File("/proc/$pid/fd").listFiles()
            fdFiles?.map { file: File ->
                readLink(file.absolutePath).let { fdTarget ->
                    when {
                        fdTarget.contains("socket:[") -> {
                            "socket"
                        }

                        fdTarget.contains("pipe:[") -> {
                            "pipe"
                        }

                        else -> {
                            fdTarget
                        }
                    }
                }
            }?.let {
                summarizeFds(it)
            } ?: ""
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            ""
        }
    }

    /**
     * Climbs from the current thread's group to the root ThreadGroup and returns its
     * activeCount(), which is an estimate of live Java threads. A null group gives 0.
     */
    fun getThreadCount(): Int {
        return try {
            var rootThreadGroup = Thread.currentThread().threadGroup
            if (rootThreadGroup == null) {
                0
            } else {
                var parentGroup = rootThreadGroup.parent
                while (parentGroup != null) {
                    rootThreadGroup = parentGroup
                    parentGroup = rootThreadGroup.parent
                }
                return rootThreadGroup.activeCount()
            }
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            0
        }
    }

    fun getThreads(): Array<Thread> {
        return try {
            var rootThreadGroup = Thread.currentThread().threadGroup
            if (rootThreadGroup == null) {
                emptyArray()
            } else {
                var parentGroup = rootThreadGroup.parent
                while (parentGroup != null) {
                    rootThreadGroup = parentGroup
                    parentGroup = rootThreadGroup.parent
                }

                var estimatedSize = rootThreadGroup.activeCount()
                estimatedSize = estimatedSize * 3 / 2 // 预估分配够大的数组
                val slackList = arrayOfNulls<Thread>(estimatedSize)
                // enumerate() writes at most slackList.size threads and returns how many it wrote;
                // threads beyond the 1.5x estimate are not included. Sizing the result to realSize
                // leaves no null slots.
                var realSize = rootThreadGroup.enumerate(slackList, true)

                Array(realSize) { index ->
                    slackList[index]!!
                }
            }
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            emptyArray()
        }
    }

    /**
     * Finds the Max open files line in this process's limits file. Returns the first
     * space-separated token that parses as an Int, which is the soft-limit column: "Max open files
     * 32768 32768 files" gives 32768. Empty tokens between spaces are skipped. It returns -1 when
     * the line is missing or no token parses, as with the value unlimited.
     */
    fun getMaxOpenFiles(): Int {
        return try {
            val pid = Process.myPid()
            val MAX_OPEN_FILE_SIZE = "Max open files"

            File("/proc/$pid/limits").inputStream().bufferedReader().use { reader ->
                reader.lineSequence().forEach {
                    if (it.contains(MAX_OPEN_FILE_SIZE)) {
                        val tokens =
                            it.replace(MAX_OPEN_FILE_SIZE, "").split(" ")
                        // forEach, use and run are all inline, so this return exits
                        // getMaxOpenFiles directly at the first parsed number.
                        this@MemoryUtils.run {
                            for (token in tokens) {
                                token.toIntOrNull()?.let { ret ->
                                    return ret
                                }
                            }
                        }
                    }
                }
            }
            -1
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            -1
        }
    }

    /**
     * Bytes in use on the Java heap: the allocated heap minus its free part. This method has no
     * error handling.
     */
    fun getJavaUsedMemory(): Long {
        val runtime = Runtime.getRuntime()
        return (runtime.totalMemory() - runtime.freeMemory())
    }

    /**
     * Read once on first use, then reused by every getMemoryInfo call.
     */
    private val javaMaxMemory by lazy { Runtime.getRuntime().maxMemory() }

    /**
     * Written in getMemoryInfo's finally block, so it holds the duration of the latest collection
     * even when that collection threw.
     */
    private var lastCollectCostMs = 0L

    fun getLastCollectCostMs(): Long {
        return lastCollectCostMs
    }

    /**
     * Counts the entries in this process's fd directory, i.e. its open descriptors. A null listing
     * or any error gives 0.
     */
    fun getFdCount(): Int {
        return try {
            val pid = Process.myPid()
            File("/proc/$pid/fd").listFiles()?.size ?: 0
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            0
        }
    }

    /**
     * 该方法会读取文件，故该方法应该在工作线程中调用
     */
    fun getMemoryInfo(assertWorker: Boolean = true): MemoryInfo {
        val start = SystemClock.uptimeMillis()
        return try {
            // The check runs before any file is read; passing false skips it.
            if (assertWorker) {
                WorkerThreadChecker.assertWorkerThread("getMemoryInfo")
            }
            val runtime = Runtime.getRuntime()
            // javaFree
            val freeMemory = runtime.freeMemory()
            // javaUsed
            val allocatedMemory = runtime.totalMemory() - freeMemory
            val vmStatHolder =
                getProcStatus()
            val procMemoryInfo = getProcessMemory()
            val systemMemoryInfo = getSystemMemory()
            // Every size is converted from bytes to KB and truncated to Int; for example, a
            // 268435456-byte max heap becomes 262144. javaThreadNum counts Java threads through
            // ThreadGroup, while threadNum is the Threads value from the status file. pssInfo and
            // sysInfo are null when their readers fail.
            MemoryInfo(
                javaHeapUsed = (allocatedMemory / 1024).toInt(),
                javaHeapFree = (freeMemory / 1024).toInt(),
                javaHeapMax = (javaMaxMemory / 1024).toInt(),
                nativeHeap = (Debug.getNativeHeapSize() / 1024).toInt(),
                nativeHeapAllocated = (Debug.getNativeHeapAllocatedSize() / 1024).toInt(),
                nativeHeapFree = (Debug.getNativeHeapFreeSize() / 1024).toInt(),
                fdNum = getFdCount(),
                javaThreadNum = getThreadCount(),
                threadNum = vmStatHolder?.threadCount ?: 0,
                vmStat = vmStatHolder?.vmStat,
                pssInfo = procMemoryInfo,
                sysInfo = systemMemoryInfo
            )
        } finally {
            // Runs even when a reader throws, so every call updates the recorded cost.
            lastCollectCostMs = SystemClock.uptimeMillis() - start
        }
    }

    /**
     * Uses Os.readlink on API 21 and later; older versions spawn a readlink process for each
     * descriptor. Any failure gives an empty string, which summarizeFds skips.
     */
    private fun readLink(fdPath: String): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Os.readlink(fdPath)
            } else {
                val process = Runtime.getRuntime().exec("readlink $fdPath")
                process.waitFor()
                process.inputStream.bufferedReader().use { br ->
                    br.readText()
                }
            }
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            ""
        }
    }

    /**
     * Counts identical non-empty targets and writes one line per target, most frequent first. For
     * example, three socket entries and one pipe entry give "fd: socket, count: 3" followed by
     * "fd: pipe, count: 1", each line ending in a space and a newline.
     */
    private fun summarizeFds(fdTargets: List<String>): String {
        val frequencyMap = mutableMapOf<String, Int>()
        for (fdTarget in fdTargets) {
            if (fdTarget.isEmpty()) continue
            frequencyMap[fdTarget] = frequencyMap[fdTarget]?.plus(1) ?: 1
        }
        val sortedFrequencyList = frequencyMap.toList().sortedByDescending { it.second }
        val sb = StringBuilder()
        for (item in sortedFrequencyList) {
            sb.append("fd: ${item.first}, count: ${item.second} \n")
        }
        return sb.toString()
    }

    /**
     * Gets this process's Debug.MemoryInfo from ActivityManager and copies its PSS figures, which
     * are in KB. Returns null when the service is unavailable, the result array is empty, or
     * anything throws.
     */
    fun getProcessMemory(): PssInfo? {
        return try {
            val pid = Process.myPid()
            val am = AppContext.getTypedSystemService<ActivityManager>(Context.ACTIVITY_SERVICE)
                ?: return null
            val memoryInfo = am.getProcessMemoryInfo(intArrayOf(pid))
            if (memoryInfo.isNotEmpty()) {
                memoryInfo[0].run {
                    PssInfo(
                        totalMemUsage = totalPss,
                        dalvikMemUsage = dalvikPss,
                        nativeMemUsage = nativePss,
                        graphicsMemUsage = getGraphicsPss(this),
                        otherMemUsage = otherPss
                    )
                }
            } else null
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            null
        }
    }

    /**
     * On API 23 and later, reads the summary.graphics stat. Earlier versions call
     * getOtherPrivateClean and getOtherPrivateDirty by reflection and sum clean plus dirty sizes
     * over a fixed set of other-category indexes. Below API 19, or on any failure, it returns 0.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private fun getGraphicsPss(processMemoryInfo: Debug.MemoryInfo): Int {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                processMemoryInfo.getMemoryStat("summary.graphics").toIntOrNull() ?: 0
            } else {
                val clazz: Class<out Debug.MemoryInfo> = processMemoryInfo.javaClass
                val getOtherPrivateClean = clazz.getDeclaredMethod(
                    "getOtherPrivateClean",
                    Integer.TYPE
                )
                getOtherPrivateClean.isAccessible = true
                val getOtherPrivateDirty = clazz.getDeclaredMethod(
                    "getOtherPrivateDirty",
                    Integer.TYPE
                )
                getOtherPrivateDirty.isAccessible = true

                // sums private clean and dirty sizes of the given "other" categories
                val sumOthersPss = { indexArr: IntArray ->
                    indexArr.sumOf { key ->
                        getOtherPrivateClean.invoke(processMemoryInfo, key).let {
                            val cleanSize = it as Int
                            val dirtySize =
                                getOtherPrivateDirty.invoke(processMemoryInfo, key) as Int
                            cleanSize + dirtySize
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                ) {
                    // The index set depends on the API level: three indexes on API 22 and later,
                    // two on API 19 to 21.
                    sumOthersPss(intArrayOf(4, 14, 15))
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sumOthersPss(intArrayOf(13, 14))
                } else {
                    0
                }
            }
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            0
        }
    }

    /**
     * Reads device-wide memory from ActivityManager.MemoryInfo in KB. The total is reported as 0
     * below API 16. isLowMemory passes through the system's own low-memory flag; any failure gives
     * null.
     */
    fun getSystemMemory(): SysInfo? {
        return try {
            val am = AppContext.getTypedSystemService<ActivityManager>(Context.ACTIVITY_SERVICE)
                ?: return null
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            val totalMem =
                ((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) mi.totalMem else 0L) / 1024).toInt()
            // 剩余可用
            val availableSize = (mi.availMem / 1024).toInt()

            SysInfo(
                totalSize = totalMem,
                availableSize = availableSize,
                isLowMemory = mi.lowMemory
            )
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }

            null
        }
    }
}
