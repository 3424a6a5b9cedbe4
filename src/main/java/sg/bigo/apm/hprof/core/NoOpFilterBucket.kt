package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.k0
import com.carrotsearch.hppc.p0
import shark.f

/**
 * Keeps every reference and array element and reports no counts. SimpleHeapGraphImpl skips
 * trimming for this type.
 */
class NoOpFilterBucket : FilterBucket {
    override fun recordClassDumps(classDumpRecords: p0<f.y.x_2.z>, objectIdToSeq: k0) = Unit

    override fun skipReference(objectId: Long, otherId: Long): Boolean = false

    override fun filterArray(seq: Int, elements: IntArray, count: Int) = elements

    override fun getClassInstanceCounts(): Map<Int, Pair<Int, Int>> = emptyMap()

    override fun getObjectArrayCounts(): Map<Int, Int> = emptyMap()
}
