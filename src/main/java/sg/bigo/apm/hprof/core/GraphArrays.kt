/*
 * Bundles a heap graph's roots, successor lists, shallow sizes and object ids.
 */
package sg.bigo.apm.hprof.core

class GraphArrays(
    val roots: IntArray,
    val successors: Array<IntArray>,
    val shallowSizes: IntArray,
    val leakActivityIds: IntArray,
    val seqToObjectId: LongArray
)
