/*
 * OkHttp interceptor that sends the same request again, up to maxRetries extra times, while the
 * call fails or returns an error status other than 400. Each wait is one second longer than the
 * last. proceedSafely turns most failures into a null response, which counts as retryable. It
 * rethrows IOExceptions, and turns NullPointerExceptions into IOExceptions, so both end the whole
 * call. An SSL failure on a plain http request is retried once at once with the scheme switched.
 */
package sg.bigo.sdk.blivestat.net.retry

import java.io.IOException
import java.io.InterruptedIOException
import java.util.Locale
import javax.net.ssl.SSLException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import sg.bigo.sdk.blivestat.log.LogRouter

class RetryInterceptor(private val maxRetries: Int) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var response = proceedSafely(chain, originalRequest)

        var currentRetry = 0
        // The post-increment lets maxRetries 3 pass at currentRetry 0, 1 and 2, giving at most
        // three retries with delays of 1000, 2000 and 3000 ms.
        while (currentRetry++ < maxRetries && shouldRetry(response)) {
            val delay = currentRetry * 1000L
            LogRouter.error(
                TAG,
                "Retry to send request $currentRetry times with delay ${delay}ms, response: $response"
            )
            try {
                // The previous response is closed before waiting so its body and connection are
                // released before the new attempt.
                response?.close()
                Thread.sleep(delay)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                // The interrupt flag is set again, and the interruption reaches OkHttp as an I/O
                // failure.
                throw InterruptedIOException(e.message)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            response = proceedSafely(chain, originalRequest)
        }

        // If every attempt ended in null, one last unguarded call is made so its exception reaches
        // the caller.
        return response ?: chain.proceed(originalRequest)
    }

    @Throws(IOException::class)
    private fun proceedSafely(
        chain: Interceptor.Chain,
        originalRequest: Request
    ): Response? {
        return try {
            chain.proceed(originalRequest)
        } catch (e: SSLException) {
            // An https request that fails SSL is rethrown; only a plain http request is retried
            // over https.
            if (originalRequest.isHttps) {
                throw e
            }
            chain.proceed(toggleScheme(originalRequest))
        } catch (e: IOException) {
            // Other IOExceptions leave intercept at once without further retries.
            throw e
        } catch (e: NullPointerException) {
            LogRouter.info(TAG, "Process SSLSessionNPEFix error: $e")

            val message = e.message
            if (message.isNullOrEmpty()) {
                throw IOException(e)
            }

            val lowerCaseMessage = message.lowercase(Locale.getDefault())
            // Matches messages such as "ssl_session == null" in any letter case.
            if (lowerCaseMessage.contains(Regex("ssl_session.*null"))) {
                throw IOException(message)
            } else {
                throw IOException(e)
            }
        } catch (e: Throwable) {
            LogRouter.error(TAG, "Proceed error: $e, tag: ${originalRequest.tag()}")
            // Null here makes shouldRetry return true.
            null
        }
    }

    private fun shouldRetry(response: Response?): Boolean {
        // 成功或返回 400 的请求不进行重试。
        return response == null || (!response.isSuccessful && response.code() != 400)
    }

    /**
     * 切换 https 和 http 协议
     */
    private fun toggleScheme(originalRequest: Request): Request {
        val urlBuilder = originalRequest.url().newBuilder()
        if (originalRequest.isHttps) {
            urlBuilder.scheme("http")
        } else {
            urlBuilder.scheme("https")
        }

        return originalRequest
            .newBuilder()
            .url(urlBuilder.build())
            .build()
    }

    companion object {
        private const val TAG = "RetryInterceptor"
    }
}
