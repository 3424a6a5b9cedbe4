/*
 * Serves an incoming byte-array call and answers through the given callback.
 */
package sg.bigo.terra.terra_channel

interface BytesHandler {
    fun handle(bytes: ByteArray?, callback: BytesCallback)
}
