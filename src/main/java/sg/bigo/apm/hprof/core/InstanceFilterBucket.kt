package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.IntObjectHashMap
import com.carrotsearch.hppc.LongIntHashMap
import com.carrotsearch.hppc.IntIntHashMap
import com.carrotsearch.hppc.LongObjectHashMap
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ClassDumpRecord

class InstanceFilterBucket : FilterBucket {

    private val instanceRecords = LongObjectHashMap<InstanceRecord>()
    private val referenceCounts = LongIntHashMap()

    var filteredObjectArrays = IntIntHashMap()
    var filteredClassInstances = IntObjectHashMap<InstanceRecord>()

    class InstanceRecord(var size: Int, var count: Int, var isIgnored: Boolean = false)

    /**
     * The first 8192 references per classId pass. The 8193rd creates a record with count 1 and is
     * skipped. After that, one reference passes per 8 skipped until count exceeds 200 * 1024, and
     * then all are skipped. objectId is unused.
     */
    override fun skipReference(classId: Long, objectId: Long): Boolean {
        val record = instanceRecords.get(classId) // Already fetched before
        if (record != null) {
            if (record.count > 200 * 1024) { // MaxCount: 200k
                ++record.count
                return true
            } else {
                if (record.isIgnored) {
                    // A set flag lets exactly one reference through and clears itself without
                    // counting.
                    record.isIgnored = false
                    return false
                }
                ++record.count
                if ((record.count and 7) == 0) {
                    record.isIgnored = true
                }
                return true
            }
        } else {
            val idx = referenceCounts.indexOf(classId)
            if (idx < 0) {
                referenceCounts.put(classId, 1)
            } else {
                val newValue = referenceCounts.indexGet(idx) + 1
                // 8193 gives a record count of 1.
                if (newValue > 8192) {
                    referenceCounts.remove(classId)
                    instanceRecords.put(classId, InstanceRecord(0, newValue - 8192))
                    return true
                } else {
                    referenceCounts.indexReplace(idx, newValue)
                }
            }
        }
        return false
    }

    /**
     * Same truncation as WebViewHelper: halve until 512 or fewer, doubling the size estimate each
     * time.
     */
    override fun filterArray(seq: Int, elements: IntArray, count: Int): IntArray {
        if (elements.size <= MAX_HPROF_ARRAY_ELEMENT_COUNT) {
            return elements
        }
        var estimateCount = elements.size
        var estimateSize = count
        while (estimateCount > MAX_HPROF_ARRAY_ELEMENT_COUNT) {
            estimateCount /= 2
            estimateSize *= 2
        }
        filteredObjectArrays.put(seq, estimateSize)

        return elements.copyOfRange(0, estimateCount)
    }

    override fun recordClassDumps(
        classDumpRecords: LongObjectHashMap<ClassDumpRecord>,
        objectIdToSeq: LongIntHashMap,
    ) {
        // Make instance records' estimated size
        referenceCounts.clear()
        for (record in instanceRecords) {
            val id = record.key
            val rec = record.value
            // The size falls back to 0 when the class dump is missing, which makes the reported
            // estimate 0.
            rec.size = classDumpRecords.get(id)?.instanceSize ?: 0
            filteredClassInstances.put(objectIdToSeq.get(id), record.value)
        }
        instanceRecords.clear()
    }

    /**
     * Maps seq to a pair of skipped references and skipped × size. If a key repeats, toMap keeps
     * the last entry.
     */
    override fun getClassInstanceCounts(): Map<Int, Pair<Int, Int>> {
        return filteredClassInstances.asSequence()
            .map { it.key to it.value }
            .toMap()
            .mapValues { it.value.count to it.value.count * it.value.size }
    }

    override fun getObjectArrayCounts(): Map<Int, Int> {
        return filteredObjectArrays.asSequence().map { it.key to it.value }.toMap()
    }

    companion object {
        private const val MAX_HPROF_ARRAY_ELEMENT_COUNT = 512
    }
}
