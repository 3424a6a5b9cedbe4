/*
 * Maps hex digits to their values, and finds where a given code point of UTF-8 bytes begins,
 * measured in UTF-16 units. The public z hands off to the private y, which decodes one-, two-,
 * three- and four-byte sequences in one pass. It counts code points in charCount and UTF-16 units
 * in byteCount, and stops at the requested code point or at the first rejected sequence.
 * commonWrite copies a ByteString's bytes into a Buffer.
 */
package okio.util

import okio.Buffer
import okio.ByteString

/**
 * Lowercase hex digits, where each index equals its nibble value.
 */
private val z =
    charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/**
 * Parses one hex digit in either case, so 'B' gives 11 and '7' gives 7; any other char throws
 * IllegalArgumentException.
 */
internal fun y(c: Char): Int {
  return when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
  }
}

/**
  * Returns the UTF-16 char index at which code point [charIndex] of the UTF-8 bytes [bs] begins,
  * or -1 if a malformed sequence or a control character other than '\n' and '\r' comes first.
  */
fun z(bs: ByteArray, charIndex: Int): Int {
  return y(bs, charIndex)
}

/**
 * If charIndex is past the last code point, the loop ends and the total UTF-16 length is returned.
 * Example: for the bytes 'a', 0xC3 0xA9, 'b' with charIndex 2, 'a' adds one unit and the two-byte
 * é adds one more, so the scan returns 2 at 'b'.
 */
private fun y(
  bs: ByteArray,
  charIndex: Int
): Int {
  val endIndex = bs.size
  var charCount = 0
  var byteCount = 0
  var i = 0
  while (i < endIndex) {
    // Bytes are signed, so ASCII is non-negative and lead bytes are negative; the shr tests below
    // match the high bit patterns 110, 1110 and 11110.
    val c = bs[i].toInt()
    when {
      c >= 0 -> {
        if (charCount++ == charIndex) return byteCount
        if (c != '\n'.code && c != '\r'.code && (c in 0..0x1f || c in 0x7f..0x9f) || c == 0xfffd) {
          return -1
        }
        byteCount += if (c < 0x10000) 1 else 2
        i++
        while (i < endIndex && bs[i] >= 0) {
          val c = bs[i++].toInt()
          if (charCount++ == charIndex) return byteCount
          if (c != '\n'.code && c != '\r'.code && (c in 0..0x1f || c in 0x7f..0x9f) || c == 0xfffd) {
            return -1
          }
          byteCount += if (c < 0x10000) 1 else 2
        }
      }
      c shr 5 == -2 -> {
        // On a truncated or malformed sequence, the result is still found if the target index
        // points at this lead byte; otherwise the scan fails.
        if (endIndex <= i + 1) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        val c2 = bs[i + 1].toInt()
        if ((c2 and 0b1100_0000) != 0b1000_0000) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        // The xor constant cancels the lead and continuation marker bits, including the sign
        // extension, which leaves only the payload bits.
        val codePoint = (c.shl(6) xor c2 xor 0b1111_1000_0000)
        // Values under 0x80 fit in one byte, so a two-byte form of them is overlong.
        if (codePoint < 0x80) {
          if (charCount == charIndex) return byteCount
          return -1
        }

        if (charCount++ == charIndex) return byteCount
        if (codePoint != '\n'.code && codePoint != '\r'.code &&
          (codePoint in 0..0x1f || codePoint in 0x7f..0x9f) || codePoint == 0xfffd
        ) {
          return -1
        }
        // Values in this branch lie between 0x80 and 0x7FF, so each adds one UTF-16 unit.
        byteCount += if (codePoint < 0x10000) 1 else 2

        i += 2
      }
      c shr 4 == -2 -> {
        if (endIndex <= i + 2) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        val c2 = bs[i + 1].toInt()
        if ((c2 and 0b1100_0000) != 0b1000_0000) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        val c3 = bs[i + 2].toInt()
        if ((c3 and 0b1100_0000) != 0b1000_0000) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        val codePoint = (
          c.shl(12) xor
            c2.shl(6) xor
            c3 xor -0x1e080
          )
        if (codePoint < 0x800) {
          if (charCount == charIndex) return byteCount
          return -1 // Reject overlong code points.
        }
        if (codePoint in 0xd800..0xdfff) {
          if (charCount == charIndex) return byteCount
          return -1 // Reject partial surrogates.
        }

        if (charCount++ == charIndex) return byteCount
        if (codePoint != '\n'.code && codePoint != '\r'.code &&
          (codePoint in 0..0x1f || codePoint in 0x7f..0x9f) || codePoint == 0xfffd
        ) {
          return -1
        }
        byteCount += if (codePoint < 0x10000) 1 else 2

        i += 3
      }
      c shr 3 == -2 -> {
        if (endIndex <= i + 3) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        val c2 = bs[i + 1].toInt()
        if ((c2 and 0b1100_0000) != 0b1000_0000) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        val c3 = bs[i + 2].toInt()
        if ((c3 and 0b1100_0000) != 0b1000_0000) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        val c4 = bs[i + 3].toInt()
        if ((c4 and 0b1100_0000) != 0b1000_0000) {
          if (charCount == charIndex) return byteCount
          return -1
        }
        val codePoint = (
          c.shl(18) xor
            c2.shl(12) xor
            c3.shl(6) xor
            c4 xor 0b11_1000_0001_1111_1000_0000
          )
        if (codePoint > 0x10ffff) {
          if (charCount == charIndex) return byteCount
          return -1 // Reject code points larger than the Unicode maximum.
        }
        if (codePoint in 0xd800..0xdfff) {
          if (charCount == charIndex) return byteCount
          return -1 // Reject partial surrogates.
        }
        if (codePoint < 0x10000) {
          if (charCount == charIndex) return byteCount
          return -1 // Reject overlong code points.
        }

        if (charCount++ == charIndex) return byteCount
        if (codePoint != '\n'.code && codePoint != '\r'.code &&
          (codePoint in 0..0x1f || codePoint in 0x7f..0x9f) || codePoint == 0xfffd
        ) {
          return -1
        }
        // Accepted four-byte values are at least 0x10000, so each takes a surrogate pair of two
        // UTF-16 units.
        byteCount += if (codePoint < 0x10000) 1 else 2

        i += 4
      }
      else -> {
        // A stray continuation byte, or a lead byte such as 0xF8 that fits no pattern, ends the
        // scan.
        if (charCount == charIndex) return byteCount
        return -1
      }
    }
  }
  // Reached only when charIndex is beyond the last decoded code point.
  return byteCount
}

/**
 * Appends byteCount bytes of this ByteString's data, starting at offset, to the end of buffer.
 */
fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
  buffer.write(data, offset, byteCount)
}
