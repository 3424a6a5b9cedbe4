package sg.bigo.apm.hprof.util

import com.carrotsearch.hppc.b0

fun b0.toIntArray(): IntArray {
  val idIntArray = IntArray(size())
  forEachIndexed { index, cursor -> idIntArray[index] = cursor.y }
  return idIntArray
}

fun b0.addAll(collection: Collection<Int>) {
  for (i in collection) {
    z(i)
  }
}

fun b0.addAll(collection: IntArray) {
  for (i in collection) {
    z(i)
  }
}
