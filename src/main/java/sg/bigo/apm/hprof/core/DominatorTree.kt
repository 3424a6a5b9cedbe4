/*
 * Rebuilds the dominator relation from DominatorTreeComputer, which works in sequence numbers, as
 * an array indexed by object id.
 */
package sg.bigo.apm.hprof.core

class DominatorTree(graph: HeapGraph) {

    /**
     * 根节点的父节点为自己
     * Node -> Parent\Node
     */
    val idom: IntArray

    init {
        val (seqToObjectId, dominators) = DominatorTreeComputer(graph).computeDominators()
        idom = IntArray(graph.objectCount)
        dominators.forEachIndexed { seq, dominatorSeq ->
            idom[seqToObjectId[seq]] = seqToObjectId[dominatorSeq]
        }
    }

    /**
     * Path:[Parent\Node, ..., Child\Node]
     * @param node Child\Node
     */
    fun getDominatorPath(node: Int): List<Int> {
        // Ids 0 and 1, and objects with no recorded dominator, give an empty path.
        if (node <= 1 || idom[node] == 0) {
            return listOf()
        }
        val path = mutableListOf<Int>()
        var cur = node
        // Follows dominators up to the root, which is its own dominator; reversing puts the root
        // first, for example 9→4→1 becomes [1, 4, 9].
        while (idom[cur] != cur) {
            path.add(cur)
            cur = idom[cur]
        }
        path.add(cur)
        path.reverse()
        return path
    }
}
