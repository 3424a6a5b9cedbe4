/*
 * Holds an immutable status code with an optional message and detail, read through plain getters.
 */
package sg.bigo.stalar.util

class StatusInfo(private val code: Int, private val message: String?, private val detail: String?) {

    fun getMessage(): String? {
        return message
    }

    fun getCode(): Int {
        return code
    }

    fun getDetail(): String? {
        return detail
    }
}
