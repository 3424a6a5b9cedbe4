package okio.util

import java.io.EOFException
import okio.Buffer
import okio.Options
import okio.Segment

private val z = "0123456789abcdef".encodeToByteArray()

@Throws(EOFException::class)
fun Buffer.readUtf8Line(newline: Long): String {
  return when {
    // newline is the index of '\n'. The > 0 check keeps index -1 from being read. For "ab\r\n",
    // newline = 3, the result is "ab", and both bytes are skipped.
    newline > 0 && this[newline - 1] == '\r'.code.toByte() -> {
      // Read everything until '\r\n', then skip the '\r\n'.
      val result = readUtf8(newline - 1L)
      skip(2L)
      result
    }
    else -> {
      // Read everything until '\n', which is next.
      val result = readUtf8(newline)
      skip(1L)
      result
    }
  }
}

fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
  // An empty buffer matches nothing. With selectTruncated it reports -2, because more input might
  // still match.
  val head: Segment = head ?: return if (selectTruncated) -2 else -1

  var s: Segment? = head
  var data = head.data
  var pos = head.pos
  var limit = head.limit

  val trie = options.trie
  var triePos = 0

  var prefixIndex = -1
  outer@ while (true) {
    // Each trie node starts with two entries: scanOrSelect, then the prefix index or -1. A
    // negative scanOrSelect is a run of that many literal bytes. A positive one is a choice count,
    // followed by that many bytes and then that many next steps.
    val scanOrSelect = trie[triePos++]
    val possiblePrefixIndex = trie[triePos++]
    if (possiblePrefixIndex != -1) {
      prefixIndex = possiblePrefixIndex
    }

    // Input ended exactly at a node boundary. The node's prefix index has already been recorded
    // above.
    if (s == null) break

    // Match unselected ByteStrings, consuming as many source bytes as possible.
    if (scanOrSelect < 0) {
      val scanByteCount = -1 * scanOrSelect
      val trieLimit = triePos + scanByteCount
      while (true) {
        // The mask gives 0..255 so the byte can be compared with the trie entries.
        val byte = data[pos++].toInt() and 0xff
        if (byte != trie[triePos++]) return prefixIndex
        val scanComplete = triePos == trieLimit

        // Advance to the next segment.
        if (pos == limit) {
          s = s!!.next
          pos = s!!.pos
          data = s.data
          limit = s.limit
          // Segments form a ring. Getting back to head means every byte has been read.
          if (s === head) {
            // We were waiting for more bytes but we're out. Give up selecting.
            if (!scanComplete) break@outer
            s = null // No more segments! The next trie node will be the last.
          }
        }

        if (scanComplete) {
          val nextStep = trie[triePos]
          if (nextStep >= 0) return nextStep // Found a selection option.
          // A negative next step is the negated trie position of the next node.
          triePos = -nextStep // Fall through.
          break
        }
      }
    } else {
      // Match single byte.

      val selectChoiceCount = scanOrSelect
      val byte = data[pos++].toInt() and 0xff
      val selectChoicesLimit = triePos + selectChoiceCount
      while (true) {
        if (triePos == selectChoicesLimit) return prefixIndex // Out of options. Use the longest prefix.

        if (byte == trie[triePos]) {
          val nextStep = trie[triePos + selectChoiceCount]
          if (pos == limit) {
            s = s!!.next
            pos = s!!.pos
            data = s.data
            limit = s.limit
            if (s === head) {
              s = null // No more segments! The next trie node will be the last.
            }
          }
          when {
            nextStep >= 0 -> return nextStep // Found a selection option.
            else -> {
              triePos = -nextStep // Fall through.
              break
            }
          }
        }

        triePos++
      }
    }
  }

  // Reached only when input ran out before a decision, so a longer option could still match.
  if (selectTruncated) return -2
  return prefixIndex
}
