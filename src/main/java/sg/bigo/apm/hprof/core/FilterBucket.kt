/*
 * Defines the hooks for dropping references and shortening object arrays while a heap graph is
 * built, and for reporting the skipped instance and array totals afterwards.
 */
package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.LongIntHashMap
import com.carrotsearch.hppc.LongObjectHashMap
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ClassDumpRecord

interface FilterBucket {
    fun recordClassDumps(
        classDumpRecords: LongObjectHashMap<ClassDumpRecord>,
        objectIdToSeq: LongIntHashMap
    )

    fun skipReference(classId: Long, objectId: Long): Boolean

    fun filterArray(seq: Int, elements: IntArray, count: Int): IntArray

    fun getClassInstanceCounts(): Map<Int, Pair<Int, Int>>

    fun getObjectArrayCounts(): Map<Int, Int>
}
