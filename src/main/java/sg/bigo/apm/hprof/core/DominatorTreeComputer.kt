package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.IntStack
import sg.bigo.apm.hprof.HeapInfoRecorder
import sg.bigo.apm.hprof.ints.IntList
import kotlin.math.min

/**
 * Computes immediate dominators over DFS sequence numbers. Seq 0 is unused and seq 1 is the root,
 * so every per-node array is indexed by seq.
 */
class DominatorTreeComputer(graph: HeapGraph) {

    private val lastSeq: Int
    private val nodeCount: Int
    private val dfsOrder: IntArray // DFS order -> original object ids
    private val dfsParent: IntArray // DFS parent ids
    private val predecessors: Array<IntList> // Predecessors list as successors

    // Dominator info
    private val bucket: IntArray // bucket lists linked by seq, -1 ends a list
    private val link: IntArray // ancestor in the compressed forest
    private val dom: IntArray // dominators (seq -> seq)
    private val semi: IntArray // semi dominator
    private val label: IntArray // current label of u (initially itself)

    init {
        val visitor = DepthFirstVisitor(graph)
        val dfsResult = visitor.createResult()
        lastSeq = dfsResult.size - 1
        nodeCount = dfsResult.size
        dfsOrder = dfsResult.seqToObjectId
        dfsParent = dfsResult.parent
        predecessors = dfsResult.predecessors
        bucket = IntArray(nodeCount) { _ -> -1 }
        link = IntArray(nodeCount)
        dom = IntArray(nodeCount)
        semi = IntArray(nodeCount) { it }
        label = IntArray(nodeCount) { it }
    }

    private fun compress(node: Int) {
        val forCompress = IntStack() // Nodes on the path to compress
        var rNode = node
        // Walks up until the node just below the forest root. A link of 0 marks a forest root,
        // which is why seq 0 can never be a real node.
        while (link[link[rNode]] != 0) {
            forCompress.push(rNode)
            rNode = link[rNode]
        }
        // Pops from the top of the path downward, so each node reads its link's label after that
        // label is already compressed.
        while (!forCompress.isEmpty) {
            val u = forCompress.pop()
            // Keeps whichever label has the smaller semidominator. DFS seqs double as the
            // ordering.
            if (semi[label[link[u]]] < semi[label[u]]) {
                label[u] = label[link[u]]
            }
            link[u] = link[link[u]]
        }
    }

    private fun eval(node: Int): Int {
        var rNode = node
        // A node with link 0 is not yet in the forest and evaluates to itself.
        if (link[rNode] != 0) {
            compress(node)
            rNode = label[node]
        }
        return rNode
    }

    /**
     * @return: first: DFS order, second: dominators (seq -> seq)
     */
    fun computeDominators(): Pair<IntArray, IntArray> {
        // Handles nodes in reverse DFS order. Seq 1 is the root and is skipped.
        for (w in lastSeq downTo 2) {
            // These lists hold predecessors. The semidominator is the minimum over eval of each
            // predecessor.
            predecessors[w].forEach { v ->
                val u = eval(v)
                semi[w] = min(semi[w], semi[u])
            }

            // Adds w to its semidominator's bucket. bucket stores the bucket as a list linked by
            // seq.
            val vw = semi[w]
            bucket[w] = bucket[vw]
            bucket[vw] = w

            val p = dfsParent[w]
            link[w] = p

            // Process the bucket of parent p
            var maybeNewLabel: Int
            val semiDominator = p
            var rep = bucket[semiDominator]
            // When eval gives the same semidominator, the idom is that semidominator. Otherwise
            // the idom is deferred to dom[dom[rep]].
            while (rep != -1) {
                maybeNewLabel = eval(rep)
                if (semi[rep] == semi[maybeNewLabel]) {
                    maybeNewLabel = semi[maybeNewLabel]
                }
                dom[rep] = maybeNewLabel
                rep = bucket[rep]
            }
            // Empties p's bucket after it is processed.
            bucket[p] = -1
        }

        // Goes in increasing order, so dom[dom[i]] is already final when it is read.
        for (i in 2..lastSeq) {
            if (dom[i] != semi[i]) {
                dom[i] = dom[dom[i]]
            }
        }
        dom[1] = 1 // Set root's dominator
        // We don't need dom[0], object seq starts from 1
        HeapInfoRecorder.recordJavaMemory("dominator_tree_compute")
        return dfsOrder to dom
    }
}
