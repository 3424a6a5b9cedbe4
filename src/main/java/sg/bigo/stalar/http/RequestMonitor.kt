package sg.bigo.stalar.http

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap
import sg.bigo.stalar.util.SLog

/**
 * Times a step of a request under its URL key (HttpInterceptor times the header building with the
 * anti-fraud packet) and logs the elapsed time.
 */
class RequestMonitor private constructor() {
    private val startTimes = ConcurrentHashMap<String, Long>()

    fun onRequestStart(url: String) {
        startTimes[url] = SystemClock.elapsedRealtime()
    }

    fun onRequestEnd(url: String) {
        val start = startTimes.remove(url) ?: return
        SLog.debug("RequestMonitor", "$url took ${SystemClock.elapsedRealtime() - start}ms")
    }

    companion object {
        val instance = RequestMonitor()
    }
}
