/*
 * Works out MIME types and charsets for web resources, from response headers when present and
 * otherwise from the URL. getMimeType tries a Content-Type header first, then Android's
 * MimeTypeMap on the normalized URL's extension, then guessMimeType's suffix table. findCharset
 * scans headers on its own and falls back to the platform default charset.
 */
package sg.bigo.web.mime

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import java.nio.charset.Charset
import java.util.Locale

class MimeUtil {
    companion object {
        var contentTypeKey = "Content-Type"
        private val defaultCharset: String = Charset.defaultCharset().name()

        /**
         * Takes the text after the first "charset", removes all spaces, cuts at the next semicolon
         * and drops the eight characters of "charset=". Example: "text/html; Charset = UTF-8"
         * becomes "charset=utf-8", giving "utf-8"; the result is lowercase, and an empty value
         * yields the default charset.
         */
        private fun extractCharset(contentType: String?): String {
            if (contentType != null) {
                val contentTypeLowerCase = contentType.lowercase(Locale.getDefault())
                val index = contentTypeLowerCase.indexOf("charset")
                if (index != -1) {
                    val charset = contentTypeLowerCase.substring(index)
                    val realCharset = charset.replace(" ", "")
                    var semicolonIndex = realCharset.indexOf(";")
                    if (semicolonIndex == -1) {
                        semicolonIndex = realCharset.length
                    }
                    // skip "charset="
                    val encoding = realCharset.substring(8, semicolonIndex)
                    if (!TextUtils.isEmpty(encoding)) {
                        return encoding
                    }
                }
            }
            return defaultCharset
        }

        /**
         * Keeps only the part before the first semicolon, untrimmed, so "text/html; charset=utf-8"
         * becomes "text/html".
         */
        fun stripParams(contentType: String): String {
            return if (contentType.contains(";")) {
                contentType.split(";")[0]
            } else {
                contentType
            }
        }

        /**
         * Only these two exact spellings are checked; a key such as "CONTENT-TYPE" counts as
         * absent.
         */
        fun hasContentType(headers: Map<String, String>?) = headers?.get("Content-Type") != null ||
                headers?.get("content-type") != null

        fun resolveMimeType(headers: Map<String, String>?): String {
            // The capitalised key wins when both are present; the text/html fallback is not
            // reached from getMimeType, which calls this only after hasContentType.
            return headers?.get("Content-Type")?.let { stripParams(it) }
                ?: headers?.get("content-type")?.let { stripParams(it) }
                ?: "text/html"
        }

        /**
         * 获取url的 mimeType
         *
         * @param url url
         * @return mimeType
         */
        fun getMimeType(url: String, headers: Map<String, String>?): String {
            return if (hasContentType(headers)) {
                resolveMimeType(headers)
            } else {
                val normalizeUrl = normalizeUrl(url)
                val extension = MimeTypeMap.getFileExtensionFromUrl(normalizeUrl)
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: guessMimeType(normalizeUrl)
            }
        }

        /**
         * Passes no headers, so the answer rests on the URL's extension or suffix alone.
         */
        fun isMediaUrl(url: String): Boolean {
            val mimeType = getMimeType(url, null)
            return mimeType.contains("audio") || mimeType.contains("video")
        }

        fun guessMimeType(url: String): String {
            val path = Uri.parse(url).path
            var mimeType: String?
            if (path == null) {
                mimeType = "text/html"
            } else {
                mimeType = when {
                    path.endsWith(".css") -> "text/css"
                    path.endsWith(".js") -> "application/javascript"
                    path.endsWith(".jpg")
                            || path.endsWith(".gif")
                            || path.endsWith(".png")
                            || path.endsWith(".jpeg")
                            || path.endsWith(".webp")
                            || path.endsWith(".bmp")
                            || path.endsWith(".ico") -> "image/*"
                    path.endsWith(".json") -> "application/json"
                    else -> "text/html"
                }
            }
            return mimeType!!
        }

        fun normalizeUrl(url: String): String {
            // Every "@" becomes "_" before the extension lookup and suffix guessing.
            return if (url.contains("@")) {
                url.replace("@", "_")
            } else {
                url
            }
        }

        /**
         * Returns the default charset when no header key contains the content type key.
         */
        fun findCharset(headers: Map<String, String>): String {
            var charset = defaultCharset
            val vKey = contentTypeKey.lowercase(Locale.getDefault())
            for ((key, value) in headers) {
                // This is a substring test on the lowercased key against the lowercased
                // content type key; the last matching entry wins.
                if (key.lowercase(Locale.getDefault()).contains(vKey)) {
                    charset = extractCharset(value)
                }
            }
            return charset
        }
    }
}
