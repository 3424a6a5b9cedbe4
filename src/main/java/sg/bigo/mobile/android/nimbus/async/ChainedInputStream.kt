/*
 * Presents the bytes already collected in a ByteArrayOutputStream, followed by another stream, as
 * one InputStream. The constructor copies the buffer's contents once, so bytes written to it later
 * are never read. Two done flags track which source is exhausted, and the single-byte read drains
 * the copy before touching the tail. The array reads are built on that single-byte read, and close
 * releases all three underlying objects.
 */
package sg.bigo.mobile.android.nimbus.async

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reads the bytes already collected in [buffer] first, then continues with [tail].
 */
internal class ChainedInputStream(
    private var buffer: ByteArrayOutputStream?,
    private var tail: InputStream?
) : InputStream() {

    private var bufferedStream: BufferedInputStream? = null
    /**
     * Both flags start true so that a null source counts as already exhausted; init clears a flag
     * only for a source that exists.
     */
    private var tailDone = true
    private var bufferDone = true

    init {
        if (tail != null) {
            tailDone = false
        }
        buffer?.let {
            bufferedStream = BufferedInputStream(ByteArrayInputStream(it.toByteArray()))
            bufferDone = false
        }
    }

    @Throws(IOException::class)
    override fun close() {
        // Each close is attempted even if an earlier one failed; the last failure is rethrown,
        // wrapped in IOException when it is not one already.
        var thrown: Throwable? = null
        try {
            bufferedStream?.close()
        } catch (thr: Throwable) {
            thrown = thr
        }
        bufferedStream = null
        try {
            tail?.close()
        } catch (thr: Throwable) {
            thrown = thr
        }
        tail = null
        try {
            buffer?.close()
        } catch (thr: Throwable) {
            thrown = thr
        }
        buffer = null
        if (thrown != null) {
            throw if (thrown is IOException) thrown else IOException(thrown)
        }
    }

    @Throws(IOException::class)
    override fun read(): Int {
        try {
            var result = -1
            if (bufferedStream != null && !bufferDone) {
                result = bufferedStream!!.read()
            }
            // Falling through on -1 lets one call cross the boundary, so the byte returned is the
            // tail's first byte rather than an early end of stream.
            if (result == -1) {
                bufferDone = true
                if (tail != null && !tailDone) {
                    result = tail!!.read()
                    if (result == -1) {
                        tailDone = true
                    }
                }
            }
            return result
        } catch (thr: Throwable) {
            throw if (thr is IOException) thr else IOException(thr)
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun read(bytes: ByteArray): Int {
        return read(bytes, 0, bytes.size)
    }

    @Synchronized
    @Throws(IOException::class)
    override fun read(bytes: ByteArray, offset: Int, len: Int): Int {
        // The bitwise or of offset and len is negative when either of them is negative.
        if (offset or len < 0 || offset > bytes.size || bytes.size - offset < len) {
            throw  ArrayIndexOutOfBoundsException()
        }

        // Example: with 3 buffered bytes, a 5-byte tail and len 4, the loop fills bytes from both
        // sources and returns 4; len 0 returns 0 without reading.
        for (i in 0 until len) {
            val c: Int
            try {
                c = read()
            } catch (e: IOException) {
                // Bytes already copied are reported as a short read; the exception is thrown only
                // when nothing was read.
                if (i != 0) {
                    return i
                }
                throw e
            }

            if (c == -1) {
                return if (i == 0) {
                    -1
                } else i
            }
            bytes[offset + i] = c.toByte()
        }
        return len
    }
}
