/*
 * Runs one background prefetch of a URL and hands its response to the page that later asks for it.
 * fetchAsync fetches on the executor and, if the page has not asked yet, keeps the response and
 * copies its body into memory. takeResponse marks the request as taken and, when the URLs match,
 * returns the response with a stream that replays the copied bytes and then continues with the
 * original stream. The lock and the requested and finished flags decide which side arrives first.
 */
package sg.bigo.mobile.android.nimbus.async

import android.text.TextUtils
import android.webkit.WebResourceResponse
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.ExecutorService

internal class AsyncLoadImpl(
    val source: SourceFetcher
) {

    val tag = "AsyncLoadImpl"

    private var buffer: ByteArrayOutputStream? = null

    @Volatile
    private var response: WebResourceResponse? = null

    @Volatile
    private var finished = false

    @Volatile
    private var requested = false

    private var fetchTime = 0L
    private var createTime = 0L

    private var url: String = ""

    private val lock = Object()

    /**
     * Copies the body in 8 KiB chunks under the lock until the stream ends or wrapStream sets
     * finished. Because each chunk is written under the lock, the handover never sees a
     * half-written chunk.
     */
    private fun drainStream(stream: InputStream) {
        buffer = ByteArrayOutputStream()

        val bytes = ByteArray(8 * 1024)
        var read = 0
        while (!finished && read != -1) {
            synchronized(lock) {
                read = stream.read(bytes)
                if (read != -1) {
                    buffer!!.write(bytes, 0, read)
                }
            }
        }
    }

    /**
     * Setting finished under the lock stops drainStream after its current chunk. This fixes the
     * buffer contents before the buffer is chained ahead of the unread part of the stream.
     */
    private fun wrapStream(stream: InputStream): ChainedInputStream {

        return synchronized(lock) {
            finished = true
            ChainedInputStream(buffer, stream)
        }
    }

    fun fetchAsync(url: String, executor: ExecutorService) {
        executor.submit(object : Runnable {
            override fun run() {
                fetchTime = System.currentTimeMillis()
                this@AsyncLoadImpl.url = source.rewriteUrl(url)

                // 发起真实请求
                val pair: Pair<WebResourceResponse, Boolean> = source.fetch(this@AsyncLoadImpl.url) ?: let {
                    AsyncLogger.error(tag, "source.fetch failed")
                    ErrorReport(error = "1", reqUrl = url).report()
                    return
                }

                val resp = pair.first
                if (pair.second) {
                    AsyncLogger.error(tag, "source.fetch request is redirect, skip")
                    ErrorReport(error = "2", reqUrl = url).report()

                    release(resp.data)
                    return
                }

                // The flag is checked and set under the lock so only one side wins. If the fetch
                // finishes after takeResponse, it reports code 3 with the delay since takeResponse
                // and closes its stream.
                val late = synchronized(lock) {
                    if (!requested) response = resp
                    requested
                }
                if (late) {
                    val diffTime = System.currentTimeMillis() - createTime
                    AsyncLogger.error(tag, "source.fetch slower than create, diffTime: $diffTime")
                    ErrorReport(error = "3", reqUrl = url, slowTime = diffTime).report()

                    release(resp.data)
                        return

                }

                response = resp
                drainStream(response!!.data)
            }
        })
    }

    fun takeResponse(url: String): WebResourceResponse? {
        synchronized(lock) { requested = true }
        createTime = System.currentTimeMillis()

        // Returns null and cancels the fetch when nothing has been fetched yet or when the stream
        // still reports available bytes.
        if (response == null || response!!.data.available() > 0) {
            source.cancel(this.url)
            return null
        }

        if (!TextUtils.equals(this.url, url)) {
            ErrorReport(error = "4", reqUrl = this.url, asyncUrl = this.url, attachUrl = url).report()
            source.cancel(this.url)
            return null
        }

        // A response that is already wrapped yields null, so only the first matching call gets the
        // data.
        return response?.takeIf { it.data !is ChainedInputStream }?.apply {
            data = wrapStream(data)
        }
    }

    /**
     * Each close sits in its own try block, so a failure in one does not skip the others.
     */
    fun release(stream: InputStream? = null) {
        AsyncLogger.info(tag, "release")
        try {
            buffer?.close()
            buffer = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        try {
            response?.data?.close()
            response = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        try {
            stream?.close()
        } catch (t : Throwable) {
            t.printStackTrace()
        }

    }
}
