/*
 * Helpers for HPPC IntHashSet: copy its values into an IntArray sized by size(), and add each
 * element of a collection or array.
 */
package sg.bigo.apm.hprof.util

import com.carrotsearch.hppc.IntHashSet

fun IntHashSet.toIntArray(): IntArray {
  val idIntArray = IntArray(size())
  forEachIndexed { index, cursor -> idIntArray[index] = cursor.value }
  return idIntArray
}

fun IntHashSet.addAll(collection: Collection<Int>) {
  for (i in collection) {
    add(i)
  }
}

fun IntHashSet.addAll(collection: IntArray) {
  for (i in collection) {
    add(i)
  }
}
