/*
 * Rebuilds a graph so it keeps only objects reachable from the roots, renumbering them in
 * depth-first preorder starting at seq 2, with 0 and 1 left for null and the virtual root. An
 * iterative walk uses two parallel stacks, one for successor arrays and one for the next index
 * into each, with visited flags keyed by old seq. Every table is then rebuilt under the new
 * numbering. The filter's maps keyed by seq are rewritten in place so later count queries use the
 * new seqs.
 */
package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.IntStack
import com.carrotsearch.hppc.ObjectStack
import com.carrotsearch.hppc.IntIntHashMap
import com.carrotsearch.hppc.IntObjectHashMap
import sg.bigo.apm.hprof.EmptyIntArrays

object SimpleHprofDataTrimmer {

    fun trim(ori: GraphArrays, filterBucket: FilterBucket): GraphArrays {
        val roots = ori.roots
        var successors = ori.successors
        val shallowSizes = ori.shallowSizes
        val leakActivityIds = ori.leakActivityIds
        val seqToObjectId = ori.seqToObjectId

        // Indexed by old seq; nonzero marks an object already given a new seq.
        val visitedFlags = IntArray(seqToObjectId.size)

        val dfsSeqToId = IntArray(seqToObjectId.size)
        val dfsStack = ObjectStack<IntArray>()
        val successorIndexStack = IntStack()
        // Pre-incremented before use, so the first object reached gets seq 2.
        var dfsId = 1
        val idToSeq = IntIntHashMap() // Map old id to new one

        // Example: roots [5, 9] and successors[5] = [9, 7] give 5→2, 9→3, 7→4; 9 is then met again
        // under roots and skipped.
        dfsStack.push(roots)
        successorIndexStack.push(0)
        while (!dfsStack.isEmpty) {
            val refs = dfsStack.peek()
            val idx = successorIndexStack.peek()
            if (idx >= refs.size) {
                dfsStack.pop()
                successorIndexStack.pop()
                continue
            }
            val succ = refs[idx]
            // The index is advanced before the visited check, so a skipped successor still moves
            // the walk forward.
            successorIndexStack.discard()
            successorIndexStack.push(idx + 1)
            if (visitedFlags[succ] != 0) {
                continue
            }
            ++dfsId
            dfsSeqToId[dfsId] = succ
            idToSeq.put(succ, dfsId)
            visitedFlags[succ] = 1
            dfsStack.push(successors[succ])
            successorIndexStack.push(0)
        }

        // Slots 0 and 1 count toward the size even though no object fills them.
        val newSeqCount = dfsId + 1
        successors = Array(newSeqCount) { i ->
            if (i <= 1 /* 0=null, 1=virtual_root */) {
                return@Array EmptyIntArrays.empty
            }
            val ids = successors[dfsSeqToId[i]]
            // Successors are translated to new seqs, and any with no mapping come back as 0 and
            // are dropped.
            ids.asSequence().map { idToSeq.getOrDefault(it, 0) }.filter { it != 0 }.toList().toIntArray()
        }
        // A missing key in IntIntHashMap reads as 0, so a leak id that was never reached becomes
        // seq 0.
        val leakSequentialIds = IntArray(leakActivityIds.size) { idToSeq[leakActivityIds[it]] }
        val newRoots = IntArray(roots.size) { idToSeq[roots[it]] }

        // Only these two filter types keep seq-keyed maps, so any other bucket is left unchanged.
        when (filterBucket) {
            is WebViewHelper -> {
                val newFilteredArray = IntIntHashMap(filterBucket.filteredObjectArrays.size())
                for (m in filterBucket.filteredObjectArrays) {
                    newFilteredArray.put(idToSeq[m.key], m.value)
                }
                filterBucket.filteredObjectArrays = newFilteredArray
            }

            is InstanceFilterBucket -> {
                val newFilteredInstances = IntObjectHashMap<InstanceFilterBucket.InstanceRecord>(filterBucket.filteredClassInstances.size())
                for (m in filterBucket.filteredClassInstances) {
                    newFilteredInstances.put(idToSeq[m.key], m.value)
                }
                filterBucket.filteredClassInstances = newFilteredInstances

                val newFilteredArrays = IntIntHashMap(filterBucket.filteredObjectArrays.size())
                for (m in filterBucket.filteredObjectArrays) {
                    newFilteredArrays.put(idToSeq[m.key], m.value)
                }
                filterBucket.filteredObjectArrays = newFilteredArrays
            }
        }

        // Slots 0 and 1 hold their own index as the id and size 0, standing for null and the
        // virtual root.
        val newSeqToObjectId = LongArray(newSeqCount) { i ->
            if (i <= 1) i.toLong() else seqToObjectId[dfsSeqToId[i]]
        }
        val newShallowSizes = IntArray(newSeqCount) { i ->
            if (i <= 1) 0 else shallowSizes[dfsSeqToId[i]]
        }
        return GraphArrays(newRoots, successors, newShallowSizes, leakSequentialIds, newSeqToObjectId)
    }
}
