/*
 * Read-only view of a heap as objects numbered by seq, with successor lists, shallow sizes and
 * filtered-out counts.
 */
package sg.bigo.apm.hprof.core

interface HeapGraph {
    val objectCount: Int
    val rootSeq: Int
    val leakActivityIds: IntArray

    fun getSuccessors(seq: Int): IntArray
    fun getShallowSize(seq: Int): Int
    fun getClassInstanceCounts(): Map<Int, Pair<Int, Int>>
    fun getObjectId(seq: Int): Long
    fun getObjectArrayCounts(): Map<Int, Int>
}
