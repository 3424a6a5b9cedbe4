/*
 * An OkHttp interceptor that resends a request while the response is missing or is a failure other
 * than 400, waiting longer before each attempt. Each attempt goes through proceedWithRetry. On an
 * IO or SSL failure it tries once more with the url switched to https. It turns other throwables,
 * apart from NullPointerException, into a null response. The final response is logged when its
 * code is not 200, and an exception on the last attempt is logged and rethrown.
 */
package sg.bigo.sdk.stat.sender.http.interceptor

import java.io.IOException
import java.io.InterruptedIOException
import java.util.Locale

import javax.net.ssl.SSLException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import sg.bigo.sdk.stat.log.StatLog

internal class RetryInterceptor(private val maxRetries: Int) : Interceptor {

    /**
     * chain.connection() is null when no connection is attached, as in application interceptors,
     * so the address then reads unknown.
     */
    private fun getServerAddress(chain: Interceptor.Chain) =
        chain.connection()?.route()?.socketAddress()?.toString() ?: "unknown"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = proceedWithRetry(chain, request)
        var retryTimes = 0
        // retryTimes is compared before it is incremented. With maxRetries 3 the loop makes at
        // most three extra attempts, with delays of 1000, 2000 and 3000 ms.
        while (retryTimes++ < maxRetries && shouldRetry(response)) {
            val delay: Long = retryTimes * 1000L
            StatLog.debug { "Retry to send request $retryTimes times with delay ${delay}ms, response: ${response}" }
            try {
                // The previous response is closed before sleeping so its connection is released
                // before the next attempt.
                response?.close()
                Thread.sleep(delay)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag and reports the interruption as an
                // InterruptedIOException, so the caller sees an IO failure.
                Thread.currentThread().interrupt()
                throw InterruptedIOException("Retry interrupted")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            response = proceedWithRetry(chain, request)
        }

        return try {
            (response ?: chain.proceed(request)).also { resp ->
                val code = resp.code()
                if (code != 200) {
                    StatLog.error {
                        "Response from server: ${getServerAddress(chain)}, code: $code, response: $response"
                    }
                }
            }
        } catch (t: Throwable) {
            StatLog.error { "Response from server: ${getServerAddress(chain)}, error: $t" }
            throw t
        }
    }

    /**
     * Wraps the proceed function so that it switches scheme on an IOException.
     * Returns null on unexpected errors.
     */
    private fun proceedWithRetry(chain: Interceptor.Chain, originRequest: Request): Response? {
        return try {
            chain.proceed(originRequest)
        } catch (e: SSLException) {
            // The https fallback runs inside a catch clause, so an exception it throws is not
            // caught by the later clauses. It propagates out of intercept instead of becoming
            // null.
            chain.proceed(switchScheme(originRequest))
        } catch (e: IOException) {
            chain.proceed(switchScheme(originRequest))
        } catch (e: NullPointerException) {
            StatLog.error { "Process SSLSessionNPEFix error: $e, serverIP: ${getServerAddress(chain)}" }
            val msg = e.message
            if (msg.isNullOrEmpty()) {
                throw IOException(e)
            }
            val lowerCaseMessage = msg.lowercase(Locale.getDefault())
            // An NPE whose lowercased message has ssl_session followed later by null is rethrown
            // as an IOException carrying just that message. Any other NPE is wrapped whole.
            if (Regex("ssl_session.*null").containsMatchIn(lowerCaseMessage)) {
                throw IOException(msg)
            }
            throw IOException(e) // not ssl_session == null, but we don't handle other exceptions
        } catch (e: Throwable) {
            StatLog.debug { "Proceed error: $e, tag: ${originRequest.tag()}, serverIP: ${getServerAddress(chain)}" }
            null
        }
    }

    private fun shouldRetry(response: Response?): Boolean {
        // 400 means bad request, not retryable
        return response == null || !response.isSuccessful && response.code() != 400
    }

    /**
     * Switches a plain http request to https; https requests are kept as they are.
     */
    private fun switchScheme(request: Request): Request {
        if (request.isHttps) {
            return request
        }
        val builder = request.url().newBuilder()
        builder.scheme("https")
        return request.newBuilder().url(builder.build()).build()
    }
}
