package sg.bigo.stalar.http.interceptor

/**
 * hasBody is false only when the response had no body, and then code, message and body are
 * null.
 */
internal class ResponseSnapshot(
    val hasBody: Boolean,
    val code: Int?,
    val message: String?,
    val body: String?
)
