/*
 * Holds the memory monitor's settings in a global object whose properties can be written only by
 * Builder.apply, which copies every builder field into the object in one call. Until apply runs,
 * readers see the object's own defaults. After it runs, each property holds the builder's value,
 * except heapDumpEnabled and forkDumpEnabled, which pass through extra conditions. The default
 * heap-dump storage threshold is derived from the VM heap limit and computed once, on first
 * access.
 */
package sg.bigo.apm.plugins.memoryinfo.config

import android.os.Build
import okhttp3.OkHttpClient
import kotlin.math.max

/**
 * Bytes, from Runtime.maxMemory. A heap limit of at least 500 MiB gives the larger of 2 GiB and
 * twice the limit, so 512 MiB gives 2 GiB and 1.5 GiB gives 3 GiB. Any smaller limit gives 1 GiB.
 * The value is computed lazily, once, and shared by the object and every Builder.
 */
private val DEFAULT_DUMP_HEAP_STORAGE_THRESHOLD: Long by lazy {
    val maxHeap = Runtime.getRuntime().maxMemory()
    if (maxHeap >= 500 * 1024 * 1024) {
        max(2 * 1024 * 1024 * 1024L, maxHeap * 2)
    } else {
        1024 * 1024 * 1024L
    }
}

object MemoryInfoConfig {
    var heapDumpEnabled: Boolean = false
        private set

    var memoryInfoEnabled: Boolean = false
        private set

    var stripDumpEnabled: Boolean = false
        private set

    var httpClientProvider: (() -> OkHttpClient)? = null
        private set

    /**
     * Intervals and delays are in milliseconds, so 60 * 5 * 1000 is 300,000 ms, or five minutes.
     */
    var checkInterval: Long = 60 * 5 * 1000L
        private set

    var reportInterval: Long = 60 * 5 * 1000L
        private set
    var leftoverHprofDelay: Long = 30 * 1000L
        private set

    var bgCheckInterval: Long = 60 * 30 * 1000L
        private set

    var pageSampleInterval: Long = 5 * 1000L
        private set

    var maxFdCount = 300
        private set
    var maxJavaThreadCount = 800
        private set

    var threshold: Double = 0.85
        private set

    var dumpHeapThreshold: Double = 0.85
        private set

    var maxRetainedObjectCount: Int = 10
        private set

    /**
     * Before apply runs, this default already depends on the SDK level, so it is false below
     * Lollipop.
     */
    var forkDumpEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        private set

    /** Default scales with the VM heap limit. */
    var dumpHeapStorageThreshold: Long = DEFAULT_DUMP_HEAP_STORAGE_THRESHOLD
        private set

    /** Default 6 hours (ms). */
    var dumpInterval: Long = 6 * 60 * 60 * 1000L
        private set

    /**
     * Each field starts at the same value as its counterpart on the object, except
     * forkDumpEnabled, which starts at true here; apply then gates it by SDK level.
     */
    class Builder {
        private var memoryInfoEnabled: Boolean = false
        private var heapDumpEnabled: Boolean = false
        private var stripDumpEnabled: Boolean = false
        private var httpClientProvider: (() -> OkHttpClient)? = null
        private var checkInterval: Long = 5 * 60 * 1000L
        private var reportInterval: Long = 5 * 60 * 1000L
        private var leftoverHprofDelay: Long = 30 * 1000L
        private var bgCheckInterval: Long = 30 * 60 * 1000L
        private var pageSampleInterval: Long = 5 * 1000L
        private var maxFdCount = 300
        private var threshold: Double = 0.85
        private var maxJavaThreadCount = 800
        private var forkDumpEnabled: Boolean = true
        private var dumpHeapThreshold: Double = 0.85
        private var maxRetainedObjectCount: Int = 10
        private var dumpHeapStorageThreshold: Long = DEFAULT_DUMP_HEAP_STORAGE_THRESHOLD
        private var dumpInterval: Long = 6 * 60 * 60 * 1000L

        fun setMemoryInfoEnabled(enabled: Boolean) {
            this.memoryInfoEnabled = enabled
        }

        fun setHeapDumpEnabled(enabled: Boolean) {
            this.heapDumpEnabled = enabled
        }

        /**
         * Overwrites every property at once, so a second call fully replaces the values set by the
         * first, including those left at builder defaults.
         */
        fun apply() {
            MemoryInfoConfig.memoryInfoEnabled = memoryInfoEnabled
            MemoryInfoConfig.checkInterval = checkInterval
            MemoryInfoConfig.bgCheckInterval = bgCheckInterval
            MemoryInfoConfig.pageSampleInterval = pageSampleInterval
            MemoryInfoConfig.threshold = threshold
            MemoryInfoConfig.maxFdCount = maxFdCount
            MemoryInfoConfig.maxJavaThreadCount = maxJavaThreadCount
            MemoryInfoConfig.reportInterval = reportInterval
            // Stays off unless memory info is also on.
            MemoryInfoConfig.heapDumpEnabled = memoryInfoEnabled && heapDumpEnabled
            MemoryInfoConfig.stripDumpEnabled = stripDumpEnabled
            // The fork flag alone cannot turn this on below Lollipop.
            MemoryInfoConfig.forkDumpEnabled = forkDumpEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            MemoryInfoConfig.dumpHeapThreshold = dumpHeapThreshold
            MemoryInfoConfig.maxRetainedObjectCount = maxRetainedObjectCount
            MemoryInfoConfig.dumpHeapStorageThreshold = dumpHeapStorageThreshold
            MemoryInfoConfig.dumpInterval = dumpInterval
            MemoryInfoConfig.leftoverHprofDelay = leftoverHprofDelay
            MemoryInfoConfig.httpClientProvider = httpClientProvider
        }
    }
}
