/*
 * Declares one operation that writes a transform of length input bytes into output at the given
 * offsets.
 */
package shark.internal.codec

interface BlockTransform {
    fun transform(
        length: Int,
        input: ByteArray,
        inputOffset: Int,
        output: ByteArray,
        outputOffset: Int
    ): Int
}
