/*
 * Extends Fresco's OkHttp fetcher by wrapping each callback in TimedFetchCallback. The wrapper
 * forwards every outcome to the original callback. For a response, it also reports the elapsed
 * time to FrescoStats and reports large images to ImageMonitorReporter. Failures and cancellations
 * are only forwarded.
 */
package sg.bigo.stalar.component.fresco

import android.os.SystemClock
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher.OkHttpNetworkFetchState
import com.facebook.imagepipeline.producers.NetworkFetcher
import okhttp3.OkHttpClient
import java.io.InputStream
import sg.bigo.stalar.report.ImageMonitorReporter

class OkHttpNetworkFetcher(private val client: OkHttpClient) : com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher(client) {

    override fun fetch(fetchState: OkHttpNetworkFetchState, callback: NetworkFetcher.Callback) {
        super.fetch(fetchState, TimedFetchCallback(callback, fetchState))
    }

    class TimedFetchCallback(private val callback: NetworkFetcher.Callback?,
                             private val fetchState: OkHttpNetworkFetchState?) : NetworkFetcher.Callback {

        /**
         * Taken when the wrapper is built, which is just before super.fetch starts the request, so
         * the cost covers queuing and network time.
         */
        private val startTimeMillis = SystemClock.elapsedRealtime()

        override fun onFailure(throwable: Throwable) {
            callback?.onFailure(throwable)
        }

        override fun onResponse(inputStream: InputStream, length: Int) {
            callback?.onResponse(inputStream, length)
            // This is measured after the forwarded onResponse returns, so the cost includes the
            // time that call takes.
            FrescoStats.reportSuccess(SystemClock.elapsedRealtime() - startTimeMillis)
            // Images above 300 KB are reported with their size in KB
            if (length > 307200) {
                // Integer division truncates, so 409600 bytes reports 400 and 308000 reports 300;
                // a null fetch state passes a null URI.
                ImageMonitorReporter.reportImage(fetchState?.uri?.toString(), length / 1024)
            }
        }

        override fun onCancellation() {
            callback?.onCancellation()
        }
    }

    companion object {
    }

}
