/*
 * Holds a snapshot of heap, native heap, descriptor and thread counts. toMap flattens it into
 * string pairs, appending the optional VM, PSS and system sections and any extras added through
 * putExtra.
 */
package sg.bigo.apm.plugins.memoryinfo.data

import sg.bigo.apm.base.MapConvertible

class MemoryInfo(
    val javaHeapUsed: Int,
    private val javaHeapFree: Int,
    val javaHeapMax: Int,
    private val nativeHeap: Int,
    private val nativeHeapAllocated: Int,
    private val nativeHeapFree: Int,
    val fdNum: Int,// open file descriptors number
    val javaThreadNum: Int,// java threads number
    private val threadNum: Int,
    val vmStat: VmStat? = null,
    private val pssInfo: PssInfo? = null,
    private val sysInfo: SysInfo? = null,
) : MapConvertible {

    /**
     * Stays null until the first putExtra call creates it.
     */
    private var extras: MutableMap<String, String>? = null

    /**
     * Builds a new map on each call. Extras go in last, so an extra whose key matches a built-in
     * key replaces that value.
     */
    override fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("java_heap_used", javaHeapUsed.toString())
            put("java_heap_free", javaHeapFree.toString())
            put("java_heap_max", javaHeapMax.toString())
            put("native_heap", nativeHeap.toString())
            put("native_heap_allocated", nativeHeapAllocated.toString())
            put("native_heap_free", nativeHeapFree.toString())
            put("fd_num", fdNum.toString())
            put("java_thread_num", javaThreadNum.toString())
            put("thread_num", threadNum.toString())
            vmStat?.let { putAll(it.toMap()) }
            pssInfo?.let { putAll(it.toMap()) }
            sysInfo?.let { putAll(it.toMap()) }
            extras?.let { putAll(it) }
        }
    }

    /**
     * A null key or value is silently ignored, and a repeated key overwrites the earlier value.
     */
    fun putExtra(key: String?, value: String?) {
        if (key == null || value == null) return
        val extras = extras ?: mutableMapOf<String, String>().also { extras = it }
        extras[key] = value
    }
}
