/*
 * Filter that keeps every reference but shortens object arrays longer than 512 elements, recording
 * an estimated size for each shortened array by seq. Only array counts are reported, and class
 * instance counts stay empty.
 */
package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.LongIntHashMap
import com.carrotsearch.hppc.IntIntHashMap
import com.carrotsearch.hppc.LongObjectHashMap
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ClassDumpRecord

class WebViewHelper : FilterBucket {

    /**
     * Mutable so SimpleHprofDataTrimmer can replace it with a map keyed by the renumbered seqs.
     */
    var filteredObjectArrays = IntIntHashMap()

    override fun skipReference(classId: Long, objectId: Long) = false

    override fun filterArray(seq: Int, elements: IntArray, count: Int): IntArray {
        if (elements.size <= MAX_HPROF_ARRAY_ELEMENT_COUNT) {
            return elements
        }
        var estimateCount = elements.size
        var estimateSize = count
        // Each halving of the kept count doubles the estimate: 1500 elements with count 100 give
        // 750 and 200, then 375 and 400, so 375 elements are kept and 400 is recorded.
        while (estimateCount > MAX_HPROF_ARRAY_ELEMENT_COUNT) {
            estimateCount /= 2
            estimateSize *= 2
        }
        filteredObjectArrays.put(seq, estimateSize)

        return elements.copyOfRange(0, estimateCount)
    }

    override fun recordClassDumps(
        classDumpRecords: LongObjectHashMap<ClassDumpRecord>,
        objectIdToSeq: LongIntHashMap
    ) = Unit

    override fun getClassInstanceCounts(): Map<Int, Pair<Int, Int>> {
        return emptyMap()
    }

    override fun getObjectArrayCounts(): Map<Int, Int> {
        return filteredObjectArrays.asSequence().map { it.key to it.value }.toMap()
    }

    companion object {
        private const val MAX_HPROF_ARRAY_ELEMENT_COUNT = 512
    }
}
