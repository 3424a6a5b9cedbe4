package sg.bigo.stalar.component.fresco

import android.os.SystemClock
import com.facebook.imagepipeline.backends.okhttp3.z
import com.facebook.imagepipeline.producers.e0
import okhttp3.r
import java.io.InputStream
import sg.bigo.stalar.report.ImageMonitorReporter

class OkHttpNetworkFetcher(private val client: r) : z(client) {

    override fun z(fetchState: z.x_2?, callback: e0.z?) {
        super.z(fetchState, TimedFetchCallback(callback, fetchState))
    }

    class TimedFetchCallback(private val callback: e0.z?,
                             private val fetchState: z.x_2?) : e0.z {

        private val startTimeMillis = SystemClock.elapsedRealtime()

        override fun onFailure(throwable: Throwable?) {
            callback?.onFailure(throwable)
        }

        override fun z(inputStream: InputStream?, length: Int) {
            callback?.z(inputStream, length)
            FrescoStats.reportSuccess(SystemClock.elapsedRealtime() - startTimeMillis)
            // Images above 300 KB are reported with their size in KB
            if (length > 307200) {
                ImageMonitorReporter.reportImage(fetchState?.b()?.toString(), length / 1024)
            }
        }

        override fun z() {
            callback?.z()
        }
    }

    companion object {
    }

}
