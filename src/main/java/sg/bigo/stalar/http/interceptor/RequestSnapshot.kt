/*
 * Immutable copy of a request's URL, method, headers and body, used for logging.
 */
package sg.bigo.stalar.http.interceptor

internal class RequestSnapshot(
    val url: String,
    val method: String,
    val headers: HashMap<String, String>,
    val body: String
)
