/*
 * Numbers the objects reachable from a start object in depth-first preorder and records, by
 * sequence number, each object's id, its tree parent and every parent that refers to it. Recursion
 * is replaced by three parallel stacks that hold the successor array, the next index to read and
 * the owning sequence for each open object. Sequence 0 is never assigned, so a zero in the visited
 * array means unvisited. createResult calls run() and then wraps the arrays, which are trimmed to
 * the last sequence used.
 */
package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.IntStack
import com.carrotsearch.hppc.ObjectStack
import sg.bigo.apm.hprof.HeapInfoRecorder
import sg.bigo.apm.hprof.ints.IntList

class DepthFirstVisitor(graph: HeapGraph) : GraphTraversal(graph) {

    private var seqToObjectId: IntArray = IntArray(objectCount)
    private var parent: IntArray = IntArray(objectCount)
    private var predecessors = Array(objectCount) { IntList(1) }

    override fun visit(startId: Int) {
        val seqToId = seqToObjectId

        // Maps an object id to its sequence number, with 0 meaning not yet reached.
        val visited = IntArray(objectCount)
        var currentSeq = 0

        val parent = parent
        val predecessors = predecessors

        parent[startId] = startId
        seqToId[++currentSeq] = startId
        visited[startId] = currentSeq

        val refsStack = ObjectStack<IntArray>()
        val cursorsStack = IntStack()
        val parentSeqStack = IntStack()

        refsStack.push(graph.getSuccessors(startId))
        cursorsStack.push(0)
        parentSeqStack.push(currentSeq)
        while (!refsStack.isEmpty()) {
            val refs = refsStack.peek() as IntArray
            val cursor = cursorsStack.peek()
            val parentSeq = parentSeqStack.peek()
            if (cursor >= refs.size) {
                refsStack.pop()
                cursorsStack.pop()
                parentSeqStack.pop()
            } else {
                val id = refs[cursor]
                // Replaces the top cursor with cursor + 1, so the next pass of the loop resumes at
                // the following successor of the same object.
                cursorsStack.discard()
                cursorsStack.push(cursor + 1)
                when {
                    visited[id] != 0 -> { // 防止回环
                        // An object that has already been numbered is not entered again, which
                        // stops cycles, but the extra referrer is still kept as a predecessor.
                        predecessors[visited[id]].add(parentSeq)
                    }
                    else -> {
                        seqToId[++currentSeq] = id
                        visited[id] = currentSeq
                        parent[currentSeq] = parentSeq
                        predecessors[currentSeq].add(parentSeq)
                        refsStack.push(graph.getSuccessors(id))
                        cursorsStack.push(0)
                        parentSeqStack.push(currentSeq)
                    }
                }
            }
        }
        HeapInfoRecorder.recordJavaMemory("depth_first_visitor")
        //处理数据
        this.seqToObjectId = seqToId.copyOf(currentSeq + 1)
        this.parent = parent.copyOf(currentSeq + 1)
        predecessors.copyOf(currentSeq + 1).requireNoNulls().forEach(IntList::trimToSize)
        this.predecessors = predecessors.copyOf(currentSeq + 1).requireNoNulls()
    }

    fun createResult(): DepthFirstResult {
        run()
        return DepthFirstResult(seqToObjectId.size, seqToObjectId, parent, predecessors)
    }

    /**
     * seqToObjectId: SeqNumber -> ObjectId
     * parent: Seq -> Seq
     * predecessors: Seq -> Seq[]
     */
    class DepthFirstResult(
        val size: Int,
        val seqToObjectId: IntArray,
        val parent: IntArray,
        val predecessors: Array<IntList>
    )

}
