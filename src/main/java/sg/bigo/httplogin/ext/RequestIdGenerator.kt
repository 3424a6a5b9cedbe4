/*
 * Hands out ids by incrementing one atomic counter seeded from the current clock in milliseconds.
 */
package sg.bigo.httplogin.ext

import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

private val counter = AtomicInteger(abs(System.currentTimeMillis().toInt()))

object RequestIdGenerator {
    /** 获取一个自增的唯一 id */
    fun nextId(): Int {
        return abs(counter.incrementAndGet())
    }
}
