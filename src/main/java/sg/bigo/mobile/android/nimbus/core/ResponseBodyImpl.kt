/*
 * ResponseBody that returns the content type and Okio source it was given, unchanged; the source
 * is handed out as is, not copied.
 */
package sg.bigo.mobile.android.nimbus.core

import okhttp3.MediaType
import okio.BufferedSource

class ResponseBodyImpl(
    private val contentType: MediaType?,
    contentLength: Long,
    private val source: BufferedSource
) : ResponseBody() {

    override fun contentType(): MediaType? {
        return contentType
    }

    override fun source(): BufferedSource {
        return source
    }
}
