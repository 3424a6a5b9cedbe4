package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.k0
import com.carrotsearch.hppc.p0
import shark.f

/**
 * Hooks applied while reading the heap graph and afterwards for reporting.
 */
interface FilterBucket {
    fun recordClassDumps(
        classDumpRecords: p0<f.y.x_2.z>,
        objectIdToSeq: k0
    )

    /**
     * Returning true drops the reference.
     */
    fun skipReference(objectId: Long, otherId: Long): Boolean

    fun filterArray(seq: Int, elements: IntArray, count: Int): IntArray

    fun getClassInstanceCounts(): Map<Int, Pair<Int, Int>>

    fun getObjectArrayCounts(): Map<Int, Int>
}
