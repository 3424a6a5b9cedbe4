/*
 * Base for heap graph walks: run starts the subclass's visit at the graph's root seq.
 */
package sg.bigo.apm.hprof.core

/**
 * Abstraction for graph traversal.
 */
abstract class GraphTraversal(protected val graph: HeapGraph) {

    protected val objectCount: Int = graph.objectCount

    fun run() {
        visit(graph.rootSeq)
    }

    protected abstract fun visit(seq: Int)
}
