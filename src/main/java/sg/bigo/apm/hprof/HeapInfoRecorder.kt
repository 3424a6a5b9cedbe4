/*
 * Keys written by put get the suffix that was set last, so setKeySuffix must come before the puts
 * it should affect; a repeated key overwrites the earlier value.
 */
package sg.bigo.apm.hprof

/**
 * Records heap related key/value information
 */
object HeapInfoRecorder {
    val entries = mutableMapOf<String, String>()

    private var keySuffix = ""

    fun setKeySuffix(suffix: String) {
        keySuffix = suffix
    }

    fun put(_key: String, value: String) {
        val sKey = if (keySuffix.isEmpty()) _key else _key + "_" + keySuffix
        entries[sKey] = value
    }

    fun clear() {
        entries.clear()
    }

    fun recordJavaMemory(key: String) {
        val runtime = Runtime.getRuntime()
        // Used heap in KB: 64 MB total with 16 MB free gives 49152.
        val usedMemInKB = (runtime.totalMemory() - runtime.freeMemory()) / 1024
        put(key + "_java_mem", usedMemInKB.toString())
    }

}
