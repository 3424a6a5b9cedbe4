/*
 * Receives a host lookup outcome: a value on success, or an optional message plus an integer code
 * on error.
 */
package sg.bigo.stalar.bridge2

interface HostCallback<T> {
    fun success(value: T)
    fun onError(message: String?, code: Int)
}
