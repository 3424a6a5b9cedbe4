package sg.bigo.apm.hprof.util

import shark.HeapObject
import shark.c_2
import shark.f
import shark.s

/**
 * Multiplies byteSize of x() by y(), e.g. 4 and 3 give 12.
 */
fun f.y.x_2.b_2.fieldByteSize(): Int {
  return this.x().byteSize * this.y()
}

/**
 * True only for an s.c_2 value whose y() is false. Every other value gives false.
 */
fun s.isNonNullReference(): Boolean {
  return if (this is s.c_2) {
    !y()
  } else {
    // Not reference
    false
  }
}

/**
 * Joins the objects for the ids in ls with commas. A null or empty ls gives "".
 */
fun c_2.formatReferencePath(ls: LongArray?): String {
  if (ls.isNullOrEmpty()) {
    return ""
  }
  val sb = StringBuilder()
  // Stops one before the end so ls[i + 1] stays in range. The last id is written after the loop.
  for (i in 0 until ls.lastIndex) {
    // An id that x() cannot resolve is skipped with no separator.
    val current = x(ls[i]) ?: continue
    sb.append(current)
    val next = x(ls[i + 1])
    if (next == null) {
      sb.append(",")
    } else {
      if (current is HeapObject.HeapInstance) {
        // Labels the link with the first field whose value equals next.u(). If no field matches,
        // no label is added.
        val fieldReference = current.h()
          .firstOrNull { field -> field.x().v() == next.u() }
        if (fieldReference != null) {
          sb.append("(${fieldReference.y()})")
        }
      } else if (current is HeapObject.HeapClass) {
        val fieldReference = current.g()
          .firstOrNull { field -> field.x().v() == next.u() }
        if (fieldReference != null) {
          sb.append("(static ${fieldReference.y()})")
        }
      } else if (current is HeapObject.HeapObjectArray) {
        val heapElements = current.a().z()
        // Shows the index of next within the array and the array size, e.g. (2:10). The index is
        // -1 if next is absent.
        sb.append("(${current.a().z().indexOf(next.u())}:${heapElements.size})")
      }
      sb.append(",")
    }
  }

  x(ls.last())?.let { last ->
    sb.append(last)

    // A class at the end of the path also gets its u() in parentheses.
    if (last is HeapObject.HeapClass) {
      sb.append("(${last.u()})")
    }
  }

  return sb.toString()
}
