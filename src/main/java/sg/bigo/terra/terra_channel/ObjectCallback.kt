/*
 * Receives a result of any type, or an error message with an int code.
 */
package sg.bigo.terra.terra_channel

interface ObjectCallback {
    fun success(data: Any?)
    fun onError(message: String?, code: Int)
}
