package sg.bigo.apm.hprof.util

import shark.HeapObject
import shark.HeapGraph
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.PrimitiveArraySkipContentRecord
import shark.ValueHolder

/**
 * Multiplies byteSize of type by size, e.g. 4 and 3 give 12.
 */
fun PrimitiveArraySkipContentRecord.fieldByteSize(): Int {
  return this.type.byteSize * this.size
}

/**
 * True only for a reference value that is not null. Every other value gives false.
 */
fun ValueHolder.isNonNullReference(): Boolean {
  return if (this is ValueHolder.ReferenceHolder) {
    !isNull
  } else {
    // Not reference
    false
  }
}

/**
 * Joins the objects for the ids in ls with commas. A null or empty ls gives "".
 */
fun HeapGraph.formatReferencePath(ls: LongArray?): String {
  if (ls == null || ls.isEmpty()) {
    return ""
  }
  val sb = StringBuilder()
  // Stops one before the end so ls[i + 1] stays in range. The last id is written after the loop.
  for (i in 0 until ls.lastIndex) {
    // An id that findObjectByIdOrNull() cannot resolve is skipped with no separator.
    val current = findObjectByIdOrNull(ls[i]) ?: continue
    sb.append(current)
    val next = findObjectByIdOrNull(ls[i + 1])
    if (next == null) {
      sb.append(",")
    } else {
      if (current is HeapObject.HeapInstance) {
        // Labels the link with the first field whose value equals next.objectId. If no field matches,
        // no label is added.
        val fieldReference = current.readFields()
          .firstOrNull { field -> field.value.asObjectId == next.objectId }
        if (fieldReference != null) {
          sb.append("(${fieldReference.name})")
        }
      } else if (current is HeapObject.HeapClass) {
        val fieldReference = current.readStaticFields()
          .firstOrNull { field -> field.value.asObjectId == next.objectId }
        if (fieldReference != null) {
          sb.append("(static ${fieldReference.name})")
        }
      } else if (current is HeapObject.HeapObjectArray) {
        val heapElements = current.readRecord().elementIds
        // Shows the index of next within the array and the array size, e.g. (2:10). The index is
        // -1 if next is absent.
        sb.append("(${current.readRecord().elementIds.indexOf(next.objectId)}:${heapElements.size})")
      }
      sb.append(",")
    }
  }

  findObjectByIdOrNull(ls.last())?.let { last ->
    sb.append(last)

    // A class at the end of the path also gets its objectId in parentheses.
    if (last is HeapObject.HeapClass) {
      sb.append("(${last.objectId})")
    }
  }

  return sb.toString()
}
