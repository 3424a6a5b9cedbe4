package sg.bigo.fast_image_v2

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Shared main-thread Handler and scheduled executor. runOnMain runs the task inline when already
 * on the main looper and posts it otherwise.
 */
object ThreadUtils {
val mainHandler: Handler = Handler(Looper.getMainLooper())

val executor: ScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(3).apply {
    maximumPoolSize = 5
    setKeepAliveTime(30L, TimeUnit.SECONDS)
}

inline fun runOnMain(crossinline task: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        task()
    } else {
        mainHandler.post { task() }
    }
}
}
