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

    class InstanceRecord(var count: Int, var size: Int, var isIgnored: Boolean = false)

    /**
     * The first 8192 references per objectId pass. The 8193rd creates a record with size 1 and is
     * skipped. After that, one reference passes per 8 skipped until size exceeds 200 * 1024, and
     * then all are skipped. otherId is unused.
     */
    override fun skipReference(objectId: Long, otherId: Long): Boolean {
        val record = instanceRecords.get(objectId) // Already fetched before
        if (record != null) {
            // size counts skipped references here, not bytes.
            if (record.size > 200 * 1024) { // MaxSize: 200k
                ++record.size
                return true
            } else {
                if (record.isIgnored) {
                    // A set flag lets exactly one reference through and clears itself without
                    // counting.
                    record.isIgnored = false
                    return false
                }
                ++record.size
                if ((record.size and 7) == 0) {
                    record.isIgnored = true
                }
                return true
            }
        } else {
            val idx = referenceCounts.indexOf(objectId)
            if (idx < 0) {
                referenceCounts.put(objectId, 1)
            } else {
                val newValue = referenceCounts.indexGet(idx) + 1
                // 8193 gives a record size of 1.
                if (newValue > 8192) {
                    referenceCounts.remove(objectId)
                    instanceRecords.put(objectId, InstanceRecord(0, newValue - 8192))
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
            // The count falls back to 0 when the class dump is missing, which makes the reported
            // estimate 0.
            rec.count = classDumpRecords.get(id)?.instanceSize ?: 0
            filteredClassInstances.put(objectIdToSeq.get(id), record.value)
        }
        instanceRecords.clear()
    }

    /**
     * Maps seq to a pair of skipped references and skipped × count. If a key repeats, toMap keeps
     * the last entry.
     */
    override fun getClassInstanceCounts(): Map<Int, Pair<Int, Int>> {
        return filteredClassInstances.asSequence()
            .map { it.key to it.value }
            .toMap()
            .mapValues { it.value.size to it.value.size * it.value.count }
    }

    override fun getObjectArrayCounts(): Map<Int, Int> {
        return filteredObjectArrays.asSequence().map { it.key to it.value }.toMap()
    }

    companion object {
        private const val MAX_HPROF_ARRAY_ELEMENT_COUNT = 512
    }
}
