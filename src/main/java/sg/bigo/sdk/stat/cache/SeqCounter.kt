/*
 * Hands out sequence numbers from an atomic counter that starts from the current time. The
 * starting value is masked so the UI process counts from a non-negative start and other processes
 * count from a negative one.
 */
package sg.bigo.sdk.stat.cache

import sg.bigo.sdk.stat.config.Config
import java.util.concurrent.atomic.AtomicLong

class SeqCounter(private val config: Config) {
    private val counter = AtomicLong()

    init {
        resetCounter()
    }

    /**
     * UI process: positive number
     * Non-ui process: negative number
     */
    fun resetCounter() {
        val currentTimestamp = System.currentTimeMillis()
        if (config.isUIProcess) {
            // Keeps only the low 31 bits, so the start falls in 0..Int.MAX_VALUE.
            counter.set(currentTimestamp and Int.MAX_VALUE.toLong())
        } else {
            // Int.MIN_VALUE widened to Long sets every bit from 31 upward, so the start falls in
            // Int.MIN_VALUE..-1.
            counter.set(currentTimestamp or Int.MIN_VALUE.toLong())
        }
    }

    fun nextSeq(): Long {
        return try {
            counter.getAndIncrement()
        } catch (ignored: Throwable) {
            // If the increment throws, the counter is restarted from a fresh time-based value and
            // the increment is tried once more.
            resetCounter()
            counter.getAndIncrement()
        }
    }
}
