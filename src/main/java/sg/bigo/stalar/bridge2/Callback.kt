/*
 * Reports an outcome either as a typed value or as an optional message with an integer code.
 */
package sg.bigo.stalar.bridge2

interface Callback<T> {
    fun success(value: T)
    fun onError(message: String?, code: Int)
}
