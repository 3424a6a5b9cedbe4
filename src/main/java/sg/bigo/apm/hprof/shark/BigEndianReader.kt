/*
 * Decode big-endian integers from a byte array at a given offset without bounds checks beyond
 * those of the array.
 */
package sg.bigo.apm.hprof.shark

fun ByteArray.readLong(offset: Int): Long {
    var position = offset
    return (((this[position++].toLong() and 0xFF) shl 56)
        or ((this[position++].toLong() and 0xFF) shl 48)
        or ((this[position++].toLong() and 0xFF) shl 40)
        or ((this[position++].toLong() and 0xFF) shl 32)
        or ((this[position++].toLong() and 0xFF) shl 24)
        or ((this[position++].toLong() and 0xFF) shl 16)
        or ((this[position++].toLong() and 0xFF) shl 8)
        or ((this[position].toLong() and 0xFF) shl 0))
}

fun ByteArray.readInt(offset: Int): Int {
    var position = offset
    // In Kotlin, infix and and shl share one precedence and group from the left, so each term is
    // (byte and 0xFF) shl n.
    return ((this[position++].toInt() and 0xFF shl 24)
        or (this[position++].toInt() and 0xFF shl 16)
        or (this[position++].toInt() and 0xFF shl 8)
        or (this[position++].toInt() and 0xFF shl 0))
}

fun ByteArray.readShort(offset: Int): Short {
    var position = offset
    val high = this[position++].toInt() and 0xFF
    val low = this[position].toInt() and 0xFF
    // For example, bytes 0x01 0x02 give 258.
    return (high shl 8 or (low shl 0)).toShort()
}
