/*
 * Provides WebResponseBody instances backed by an in-memory byte buffer, an InputStream or another
 * ResponseBody. Each kind supplies only source and contentType. byteStream reads from that same
 * source, so reading through either one consumes the data.
 */
package sg.bigo.mobile.android.nimbus.core

import okhttp3.MediaType
import sg.bigo.mobile.android.nimbus.core.ResponseBody
import java.io.InputStream
import okio.Buffer
import okio.BufferedSource
import okio.Okio

/**
 * The body of a WebResponse: read once, through source() or byteStream().
 */
abstract class WebResponseBody : ResponseBody() {
    fun byteStream(): InputStream = source().inputStream()

    companion object {
        fun create(bytes: ByteArray, contentType: MediaType? = null): WebResponseBody =
            of(Buffer().write(bytes), contentType)

        fun create(stream: InputStream, contentType: MediaType? = null): WebResponseBody =
            of(Okio.buffer(Okio.source(stream)), contentType)

        private fun of(source: BufferedSource, contentType: MediaType?) = object : WebResponseBody() {
            // Returns the same BufferedSource on every call, so repeated calls share one read
            // position.
            override fun source() = source
            override fun contentType() = contentType
        }
    }
}

fun ResponseBody.toWebResponseBody(): WebResponseBody {
    val wrappedBody = this
    return object : WebResponseBody() {
        /**
         * Reading this body consumes the wrapped body's source, since both hand out that one
         * source.
         */
        override fun source(): BufferedSource = wrappedBody.source()
        override fun contentType(): MediaType? = wrappedBody.contentType()
    }
}
