/*
 * Defines a request body type that does not depend on OkHttp and bridges it to OkHttp. Bodies are
 * built from byte arrays through the companion's extension. toOkHttpRequestBody then wraps a body
 * in an adapter. OkHttp asks that adapter for type, length and bytes, and the adapter forwards
 * each call unchanged to the wrapped body.
 */
package sg.bigo.mobile.android.nimbus.core

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

abstract class WebRequestBody {
    abstract fun contentType(): MediaType?
    @Throws(IOException::class)
    open fun contentLength(): Long = -1L
    @Throws(IOException::class)
    abstract fun writeTo(sink: BufferedSink)

    companion object {
        fun ByteArray.toRequestBody(mediaType: MediaType? = null): WebRequestBody {
            return ByteArrayBody(this, mediaType)
        }

        fun WebRequestBody.toOkHttpRequestBody(): RequestBody {
            return OkHttpBodyAdapter(this)
        }

        private class ByteArrayBody(
            private val bytes: ByteArray,
            private val mediaType: MediaType?
        ) : WebRequestBody() {
            override fun contentType(): MediaType? = mediaType
            override fun contentLength(): Long = bytes.size.toLong()
            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                // Writes the whole array on every call, so the same body can be written again.
                sink.write(bytes, 0, bytes.size)
            }
        }

        private class OkHttpBodyAdapter(private val requestBody: WebRequestBody) : RequestBody() {
            override fun contentType(): MediaType? = requestBody.contentType()
            @Throws(IOException::class)
            override fun contentLength(): Long = requestBody.contentLength()
            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                requestBody.writeTo(sink)
            }
        }
    }
}
