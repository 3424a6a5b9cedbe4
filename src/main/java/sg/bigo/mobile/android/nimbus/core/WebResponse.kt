/*
 * Immutable HTTP response value carrying status, message, headers, an optional body and the
 * ResourceRequest it answers. The two secondary constructors turn raw bytes or a stream into a
 * body, taking its media type from the Content-Type header. toBuilder copies a response into a
 * Builder so its body can be replaced. build then creates a new response.
 */
package sg.bigo.mobile.android.nimbus.core

import java.io.InputStream
import okhttp3.Headers
import okhttp3.MediaType

class WebResponse(
    val statusCode: Int,
    val message: String,
    val headers: Headers,
    val body: WebResponseBody?,
    val request: ResourceRequest
) {

    /**
     * Example: with a Content-Type header of text/html, bytesToBody tags the body with that media
     * type; with no such header the body gets none.
     */
    constructor(
        statusCode: Int,
        message: String,
        headers: Headers,
        byteArray: ByteArray,
        request: ResourceRequest
    ) : this(
        statusCode,
        message,
        headers,
        bytesToBody(byteArray, headers),
        request
    )

    constructor(
        statusCode: Int,
        message: String,
        headers: Headers,
        stream: InputStream,
        request: ResourceRequest
    ) : this(
        statusCode,
        message,
        headers,
        streamToBody(stream, headers),
        request
    )

    class Builder {
        // Both constructors set statusCode and request, so of these defaults only the empty
        // message survives when starting from a status code.
        private var statusCode: Int = 200
        private var message: String = ""
        private var request: ResourceRequest
        private var headersBuilder: Headers.Builder
        private var body: WebResponseBody? = null

        constructor(statusCode: Int, request: ResourceRequest) {
            this.statusCode = statusCode
            this.request = request
            this.headersBuilder = Headers.Builder()
        }

        constructor(response: WebResponse) {
            statusCode = response.statusCode
            message = response.message
            // newBuilder copies the headers, so the rebuilt response gets its own Headers instance
            // holding the same values.
            headersBuilder = response.headers.newBuilder()
            // The body object is not copied: old and new responses share it, so reading it through
            // either consumes the same source.
            body = response.body
            request = response.request
        }

        fun body(body: WebResponseBody?): Builder {
            this.body = body
            return this
        }

        fun build(): WebResponse {
            return WebResponse(
                statusCode,
                message,
                headersBuilder.build(),
                body,
                request
            )
        }
    }

    fun toBuilder(): Builder = Builder(this)

    companion object {
        private fun bytesToBody(bytes: ByteArray, headers: Headers): WebResponseBody {
            val contentTypeStr = headers.get("Content-Type")
            // A missing header and an empty one are treated alike; MediaType.parse returns null
            // for a malformed value, leaving the body with no media type.
            return if (!contentTypeStr.isNullOrEmpty()) {
                WebResponseBody.create(bytes, MediaType.parse(contentTypeStr))
            } else {
                WebResponseBody.create(bytes)
            }
        }

        private fun streamToBody(stream: InputStream, headers: Headers): WebResponseBody {
            val contentTypeStr = headers.get("Content-Type")
            return if (!contentTypeStr.isNullOrEmpty()) {
                WebResponseBody.create(stream, MediaType.parse(contentTypeStr))
            } else {
                WebResponseBody.create(stream)
            }
        }
    }
}
