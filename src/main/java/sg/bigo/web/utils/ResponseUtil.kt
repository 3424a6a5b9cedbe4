package sg.bigo.web.utils

import sg.bigo.web.agency.InterceptResponse

/** Status checks on tunnel responses. */
object ResponseUtil {
  fun isValid(response: InterceptResponse): Boolean = response.inputStream != null && (response.statusCode ?: 0) in 200..299

  fun isRedirect(response: InterceptResponse): Boolean = (response.statusCode ?: 0) in 300..399

  fun isClientError(response: InterceptResponse): Boolean = (response.statusCode ?: 0) in 400..499

  fun isServerError(response: InterceptResponse): Boolean = (response.statusCode ?: 0) in 500..599

  /** The Location header resolved against the request url, or null without one. */
  fun getRedirectUrl(headers: Map<String, String>?, url: String): String? {
    val location = headers?.entries?.firstOrNull { it.key.equals("Location", true) }?.value ?: return null
    return java.net.URL(java.net.URL(url), location).toString()
  }
}
