/*
 * Watches destroyed activities through a shared leakcanary ObjectWatcher and sends one
 * critical-memory report when enough of them stay retained. install must run first, on the main
 * thread: it hooks ActivityDestroyWatcher to the watcher and subscribes this object as its
 * retention listener. On retention, onObjectRetained forces a GC and checks the count against
 * MemoryInfoConfig again. If it is still over the limit, it attaches a grouped list of the
 * retained objects to the memory info it passes to the callback.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.leak

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.Executor
import leakcanary.ObjectWatcher
import leakcanary.Clock
import leakcanary.GcTrigger
import leakcanary.OnObjectRetainedListener
import sg.bigo.apm.plugins.memoryinfo.MemoryInfoCallback
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig
import sg.bigo.apm.plugins.memoryinfo.utils.MemoryUtils
import sg.bigo.apm.plugins.memoryinfo.utils.TaskScheduler
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils

internal object InternalAppWatcher : OnObjectRetainedListener {

    lateinit var application: Application

    private val clock = object : Clock {
        override fun uptimeMillis() = SystemClock.uptimeMillis()
    }

    /**
     * Each runnable is posted through MainThreadUtils with a 5000 delay and only then handed to
     * TaskScheduler, so the watcher's check of a watched object waits for that delay.
     */
    private object DelayedExecutor : Executor {
        override fun execute(runnable: Runnable) {
            MainThreadUtils.postDelayed({
                TaskScheduler.schedule(runnable)
            }, 5000)
        }
    }

    private val executor: Executor = DelayedExecutor

    /**
     * The lambda always returns true, so watching is never switched off here.
     */
    private val objectWatcher = ObjectWatcher(clock, executor, { true })

    private var memoryCallback: MemoryInfoCallback? = null
    /**
     * Set after the first report and never cleared in this object, so at most one report is sent.
     */
    private var reported = false

    private fun getRetainedObjectsString(): String = runCatching {
        val buffer = StringBuilder()
        // retained objects are grouped by the text before '@'
        val map = mutableMapOf<String, MutableList<String>>()
        objectWatcher.retainedObjects.asSequence().map { it.toString() }.forEach {
            val atIndex = it.indexOf("@")
            if (atIndex == -1) {
                buffer.append(it).append(',')
            } else {
                val key = it.substring(0, atIndex)
                val value = it.substring(atIndex, it.length)
                map.getOrPut(key) { mutableListOf() }.add(value)
            }
        }
        map.forEach { (k, v) ->
            buffer.append(k).append('(')
            v.forEach { buffer.append(it).append(',') }
            buffer.append("),")
        }
        buffer.toString()
    }.onFailure {
        if (!AppContext.isEnabled()) it.printStackTrace()
    }.getOrDefault("")

    private fun checkMainThread() {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            throw UnsupportedOperationException(
                "Should be called from the main thread, not ${Thread.currentThread()}"
            )
        }
    }

    fun install(application: Application, callback: MemoryInfoCallback) {
        checkMainThread()
        // A second install returns here and keeps the first Application and callback.
        if (::application.isInitialized) {
            return
        }
        InternalAppWatcher.application = application
        ActivityDestroyWatcher.install(
            application, objectWatcher
        )
        objectWatcher.addOnObjectRetainedListener(this)
        // Stored last, so onObjectRetained() does nothing until install has finished.
        memoryCallback = callback
    }

    /**
     * retainedObjectCount is checked before and after the GC. A report goes out only if it is still
     * at or above the limit. Errors are swallowed.
     */
    override fun onObjectRetained() = runCatching {
        memoryCallback?.let { callback ->
            if (!reported && objectWatcher.retainedObjectCount >= MemoryInfoConfig.maxRetainedObjectCount) {
                runCatching {
                    GcTrigger.Default.runGc()
                }.onFailure { if (!AppContext.isEnabled()) it.printStackTrace() }
                if (objectWatcher.retainedObjectCount >= MemoryInfoConfig.maxRetainedObjectCount) {
                    val memoryInfo = MemoryUtils.getMemoryInfo(false)
                    memoryInfo.putExtra("leak_objects", getRetainedObjectsString())
                    callback.onCriticalMemory(
                        5,
                        memoryInfo,
                        null
                    )
                    // Set only after the callback returns; if it throws, the outer runCatching
                    // swallows the error and a later retention may report again.
                    reported = true
                }
            }
        }
    }.onFailure {
        if (!AppContext.isEnabled()) it.printStackTrace()
    }.let {}

}
