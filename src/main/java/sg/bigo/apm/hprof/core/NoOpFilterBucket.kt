/*
 * Filter that changes nothing: no reference is skipped, arrays come back as given, and both count
 * maps are empty. SimpleHeapGraphImpl tests for this type to skip trimming entirely.
 */
package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.LongIntHashMap
import com.carrotsearch.hppc.LongObjectHashMap
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ClassDumpRecord

class NoOpFilterBucket : FilterBucket {
    override fun recordClassDumps(classDumpRecords: LongObjectHashMap<ClassDumpRecord>, objectIdToSeq: LongIntHashMap) = Unit

    override fun skipReference(classId: Long, objectId: Long): Boolean = false

    override fun filterArray(seq: Int, elements: IntArray, count: Int) = elements

    override fun getClassInstanceCounts(): Map<Int, Pair<Int, Int>> = emptyMap()

    override fun getObjectArrayCounts(): Map<Int, Int> = emptyMap()
}
