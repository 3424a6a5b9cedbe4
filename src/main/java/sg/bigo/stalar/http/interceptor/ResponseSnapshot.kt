package sg.bigo.stalar.http.interceptor

/**
 * successful is false only when the response had no body, and then code, message and body are
 * null.
 */
internal class ResponseSnapshot(
    val successful: Boolean,
    val code: Int?,
    val message: String?,
    val body: String?
)
