/*
 * One shared zero-length IntArray that callers can reuse instead of allocating new ones.
 */
package sg.bigo.apm.hprof

object EmptyIntArrays {
    val empty = IntArray(0)
}
