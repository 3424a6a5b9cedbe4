/*
 * Builds the POST requests the stat sender uploads. The payload is gzipped first, then handed to
 * the AES encryptor. The url gets an encrypt=1 query flag only when the encryptor returned bytes.
 * The body is the encrypted bytes if there are any, otherwise the compressed or raw payload.
 */
package sg.bigo.sdk.stat.sender.http

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

import sg.bigo.sdk.stat.sender.http.crypto.AesEncryptor

object RequestFactory {
    private val mediaType = MediaType.parse("text/plain")

    private val encryptor = AesEncryptor("REPLACE_WITH_KEY".toByteArray())

    /**
     * Example: a 500-byte payload that gzips to 120 bytes gets Content-Encoding gzip and data-len
     * 120. data-len is taken before encryption, so it can differ from the body length actually
     * sent.
     */
    fun buildRequest(url: String, data: ByteArray, tag: String): Request {
        val builder = Request.Builder().tag(tag)
        var requestData: ByteArray = data
        val compressedData = compress(data)
        if (compressedData != null) {
            builder.addHeader("Content-Encoding", "gzip")
            requestData = compressedData
        }
        builder.addHeader("data-len", requestData.size.toString())
        // Only compressed data is encrypted; the url is flagged when encryption succeeded.
        val encryptedData = encryptor.encrypt(compressedData)
        val transformedData = encryptedData ?: requestData
        return builder.url(buildUrl(url, encryptedData != null))
            .post(RequestBody.create(mediaType, transformedData)).build()
    }

    private fun buildUrl(url: String, needEncrypt: Boolean): String {
        if (url.isNotEmpty() && needEncrypt) {
            // A url that HttpUrl cannot parse is returned unchanged, without the encrypt flag.
            val httpUrl: HttpUrl = HttpUrl.parse(url) ?: return url
            return httpUrl.newBuilder()
                    .addQueryParameter("encrypt", "1")
                    .build()
                    .toString()
        }
        return url
    }

    private fun compress(data: ByteArray): ByteArray? {
        return try {
            val bos = ByteArrayOutputStream()
            // use closes the gzip stream before bos is read, which flushes the gzip trailer;
            // reading bos inside the block would give a truncated stream.
            GZIPOutputStream(bos).use { it.write(data) }
            bos.toByteArray()
        } catch (e: IOException) {
            null
        }
    }
}
