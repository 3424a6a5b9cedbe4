/*
 * Receives a byte-array result, or an error message with an int code.
 */
package sg.bigo.terra.terra_channel

interface BytesCallback {
    fun onSuccess(bytes: ByteArray?)
    fun onError(message: String?, code: Int)
}
