package okio.util

import okio.SegmentedByteString

/**
  * Binary searches this sorted array for [value] and returns the index of the matching value. If
  * `value` is absent it would be inserted at `-(index + 1)`.
  */
fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
  var left = fromIndex
  var right = toIndex - 1

  while (left <= right) {
    // Infix and and ushr bind looser than +, so this is ((left + right) and -1) ushr 1. The
    // unsigned shift keeps the midpoint right even when left + right overflows Int.
    val mid = left + right and 0xffffffff.toInt() ushr 1
    val midVal = this[mid]

    when {
      midVal < value -> left = mid + 1
      midVal > value -> right = mid - 1
      else -> return mid // Key found.
    }
  }

  // Encodes the insertion point so a miss is always negative: left = 2 gives -3.
  return -left - 1 // Key not found.
}

/**
  * Returns the segment index containing the byte at [pos].
  */
fun SegmentedByteString.segment(pos: Int): Int {
  // Searching for pos + 1 makes an exact hit return the segment whose directory entry equals pos +
  // 1. A miss returns the encoded insertion point.
  val i = directory.binarySearch(pos + 1, 0, segments.size)
  // inv() is -(i + 1), which undoes the encoding: -3 becomes 2.
  return if (i >= 0) i else i.inv()
}
