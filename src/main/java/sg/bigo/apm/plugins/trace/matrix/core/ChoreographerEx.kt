/*
 * Inserts Runnables straight into one of the Choreographer's internal callback queues through
 * reflection, instead of going through the public API. The create factory looks up the
 * Choreographer's mLock object, the second entry of its mCallbackQueues array, and that queue's
 * addCallbackLocked method. It returns null if any lookup fails. postFrameCallback then calls that
 * method while holding the same mLock object, and it logs any failure instead of throwing.
 */
package sg.bigo.apm.plugins.trace.matrix.core

import android.annotation.TargetApi
import android.os.Build
import android.view.Choreographer
import app.log.Logger
import sg.bigo.apm.plugins.trace.matrix.reflect.getField
import sg.bigo.apm.plugins.trace.matrix.reflect.getMethod
import java.lang.reflect.Method

/**
 * 通过反射向Choreographer的动画回调队列添加回调
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
internal class ChoreographerEx constructor(
    private val callbackQueueLock: Any,
    private val animationQueue: Any,
    private val addAnimationQueue: Method
) {
    /**
     * 外面调用removeXXX后，ApiContainer会把它们锁死
     * Choreographer.removeCallbacksLocked
     * Choreographer.addCallbackLocked
     * Choreographer.doFrame
     */
    fun postFrameCallback(callback: Runnable, delayMillis: Long) {
        try {
            synchronized(callbackQueueLock) {
                // The callback goes in as the action argument and null as the token, and the long
                // value goes into the first parameter unchanged.
                addAnimationQueue.invoke(animationQueue, delayMillis, callback, null)
            }
        } catch (e: Throwable) {
            Logger.error("FrameMonitor", "addFrameCallback failed: ${e.message}")
        }
    }

    companion object Factory {
        private const val TAG = "ChoreographerEx"

        fun create(): ChoreographerEx? {
            try {
                val choreographer = Choreographer.getInstance()
                val lock = getField<Any>(choreographer, "mLock")
                val callbackQueues = getField<Array<Any>>(choreographer, "mCallbackQueues")
                // This takes the second queue, and it stays null if the array lookup returned
                // null; an array shorter than two throws here, and the catch below handles it.
                val animationQueue = callbackQueues?.get(1)
                val addCallbackMethod = animationQueue?.let {
                    getMethod(it,
                        "addCallbackLocked", Long::class.java, Any::class.java, Any::class.java)
                }
                // Throwing here sends every missing piece into the same catch, so every failed
                // lookup ends as a logged null result.
                if (lock == null || animationQueue == null || addCallbackMethod == null) {
                    throw IllegalArgumentException("reflect failed: $lock, $animationQueue, $addCallbackMethod")
                }
                return ChoreographerEx(lock, animationQueue, addCallbackMethod)
            } catch (e: Throwable) {
                Logger.error(TAG, "create ChoreographerEx failed: ${e.message}")
            }
            return null
        }
    }
}
