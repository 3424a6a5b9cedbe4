/*
 * Hands out ids 1, 2, 3 and so on; AtomicInteger keeps concurrent callers distinct.
 */
package sg.bigo.mobile.android.nimbus.core

import java.util.concurrent.atomic.AtomicInteger

internal object UniqueIdGenerator {
    private val counter = AtomicInteger(1)

    fun nextId(): Int {
        return counter.getAndIncrement()
    }
}
