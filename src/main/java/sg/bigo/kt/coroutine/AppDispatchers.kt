package sg.bigo.kt.coroutine

import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import sg.bigo.core.task.AppExecutors
import sg.bigo.kt.handler.asHandler

/**
 * Every dispatcher is built lazily on first access, so no handler or executor is wrapped until it
 * is used. UI and Fast_UI both run on the main looper; Fast_UI goes through FastHandlerContext.
 */
object AppDispatchers {
    /**
     * For UI work
     */
    @JvmStatic
    val UI: CoroutineDispatcher by lazy { Looper.getMainLooper().asHandler(true).asCoroutineDispatcher("ui") }
    /**
     * More speed for UI refresh
     */
    @JvmStatic
    val Fast_UI: CoroutineDispatcher by lazy { Looper.getMainLooper().asHandler(true).asFastCoroutineDispatcher("fast-ui") }

    /**
     * For IO operations.
     */
    @JvmStatic
    val IO: CoroutineDispatcher by lazy { AppExecutors.get().ioExecutor().asCoroutineDispatcher() }
    /**
     * For background job
     */
    @JvmStatic
    val Background: CoroutineDispatcher by lazy { AppExecutors.get().backgroundExecutor().asCoroutineDispatcher() }
    /**
     * For common jobs that are not UI or IO work
     */
    @JvmStatic
    val Worker: CoroutineDispatcher by lazy { AppExecutors.get().workerExecutor().asCoroutineDispatcher() }
    /**
     * For network job
     */
    @JvmStatic
    val Network: CoroutineDispatcher by lazy { AppExecutors.get().networkExecutor().asCoroutineDispatcher() }
}
