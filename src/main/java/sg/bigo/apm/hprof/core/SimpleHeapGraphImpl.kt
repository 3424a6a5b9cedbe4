/*
 * Builds a heap graph from an hprof by reading it into GraphArrays through the given filter, then
 * trimming the result unless the filter is the no-op one. Seq 1 is a virtual root whose successors
 * are the root seqs. Other seqs index the successor, shallow size and object id tables. Filter
 * counts are forwarded straight from the bucket.
 */
package sg.bigo.apm.hprof.core

import shark.Hprof
import sg.bigo.apm.hprof.EmptyIntArrays
import sg.bigo.apm.hprof.HeapInfoRecorder

class SimpleHeapGraphImpl(
    hprof: Hprof,
    private val filterBucket: FilterBucket = NoOpFilterBucket()
) : HeapGraph {

    private val objectIds: LongArray
    val roots: IntArray
    private val successors: Array<IntArray>
    private val shallowSizes: IntArray
    override val leakActivityIds: IntArray

    init {
        val graphArrays = readGraph(hprof)
        objectIds = graphArrays.seqToObjectId
        roots = graphArrays.roots
        successors = graphArrays.successors
        shallowSizes = graphArrays.shallowSizes
        leakActivityIds = graphArrays.leakActivityIds
    }

    override val objectCount: Int by lazy {
        // The two extra slots sit on top of the id table's length.
        objectIds.size + 2 /* index 0 is illegal */
    }

    override val rootSeq: Int
        get() = 1

    override fun getSuccessors(seq: Int): IntArray {
        // The virtual root has no row of its own in the successors table, so its successors come
        // from roots.
        if (seq == rootSeq) {
            return roots
        }
        // Any seq past either end of the table gets an empty array instead of an exception.
        return successors.getOrNull(seq) ?: EmptyIntArrays.empty
    }

    /**
     * Likewise, a negative or too-large seq reports a size of 0.
     */
    override fun getShallowSize(seq: Int) =
        if (seq in 0..shallowSizes.lastIndex) shallowSizes[seq] else 0

    override fun getClassInstanceCounts() = filterBucket.getClassInstanceCounts()

    override fun getObjectArrayCounts() = filterBucket.getObjectArrayCounts()

    override fun getObjectId(seq: Int) = objectIds[seq]

    private fun readGraph(hprof: Hprof): GraphArrays {
        var result: GraphArrays = SimpleHprofReader(hprof, filterBucket).buildHeapGraph()
        // Trimming renumbers seqs, so it runs before the arrays are stored, and it also rewrites
        // the filter's seq-keyed maps to match.
        if (filterBucket !is NoOpFilterBucket) {
            result = SimpleHprofDataTrimmer.trim(result, filterBucket)
            HeapInfoRecorder.put(
                "instances_count_trim", result.seqToObjectId.size.toString()
            )
        }
        return result
    }
}
