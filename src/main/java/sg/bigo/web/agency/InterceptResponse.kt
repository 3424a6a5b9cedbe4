/*
 * Carries a downloaded body stream with its status code (default 0) and headers (default empty
 * map).
 */
package sg.bigo.web.agency

import java.io.InputStream

data class InterceptResponse(
    val inputStream: InputStream?,
    val statusCode: Long? = 0,
    val header: MutableMap<String, String>? = HashMap()
)
