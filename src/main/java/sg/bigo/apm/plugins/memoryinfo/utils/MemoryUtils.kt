package sg.bigo.apm.plugins.memoryinfo.utils

import sg.bigo.common.AppContext

/**
 * Checks this throwable and at most 27 causes (28 in total), so a very long or cyclic cause chain
 * still ends. Returns null if none is an OutOfMemoryError.
 */
fun Throwable.findOutOfMemoryError(): OutOfMemoryError? {
    var ex = this
    var deep = 0
    while (1 == 1) {
        if (ex is OutOfMemoryError) {
            return ex
        }
        deep++
        if (deep > 27) {
            return null
        }
        val throwable = ex.cause ?: return null
        ex = throwable
    }
    return null
}

/**
 * The first matching substring wins. A null message or no match gives 0.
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
 * Digit runs are masked so numbered threads share a key, e.g. "pool-3-thread-12" becomes
 * "pool-**-thread-**". Only groups strictly above threshold are kept, largest first. Any exception
 * gives an empty list.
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
 * Generic pool names are passed over unless they have at least 40 threads. If every entry is
 * passed over, the first (largest) group is returned.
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
