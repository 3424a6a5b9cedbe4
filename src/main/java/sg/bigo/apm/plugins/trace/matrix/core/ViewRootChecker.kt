/*
 * While the app is in the background, tracks whether the top Activity's ViewRootImpl becomes
 * visible. It gets the root from the content view with a reflected method and reads visibility
 * from a reflected boolean field. captureViewRootImpl keeps the root only if it is currently not
 * visible. checkTimeout, run on background frames, then calls AppMethodBeat.dispatchBegin once
 * that root reports visible. It also posts itself on the Matrix main handler to call dispatchEnd 5
 * seconds later, if the app is still in the background. clearDispatch cancels that pending end,
 * and dispatched allows only one open window at a time.
 */
package sg.bigo.apm.plugins.trace.matrix.core

import android.view.View
import app.log.Logger
import com.tencent.matrix.trace.core.AppMethodBeat
import com.tencent.matrix.util.MatrixHandlerThread
import sg.bigo.apm.common.AppUtils
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * 在后台时跟踪顶部Activity的ViewRootImpl可见状态，
 * 可见时开始AppMethodBeat分发，5秒后在后台结束分发
 */
internal class ViewRootChecker constructor(
    private val viewRootImplMethod: Method,
    private val visibleField: Field
) : Runnable {
    private var dispatched = false
    /**
     * A weak reference lets the root of a destroyed Activity be collected.
     */
    private var viewRootRef: WeakReference<Any>? = null

    override fun run() {
        dispatched = false
        if (AppUtils.isInBackground()) {
            AppMethodBeat.dispatchEnd()
        }
    }

    fun clearDispatch() {
        dispatched = false
        MatrixHandlerThread.getDefaultMainHandler().removeCallbacks(this)
    }

    fun captureViewRootImpl() {
        try {
            // The old root is cleared first, so any early return or failure leaves no stale root
            // behind.
            viewRootRef = null
            val activity = AppUtils.getTopActivity() ?: return
            val contentView = activity.findViewById<View>(android.R.id.content) ?: return
            val viewRootImpl = viewRootImplMethod.invoke(contentView)
            if (!visibleField.getBoolean(viewRootImpl)) {
                viewRootRef = WeakReference(viewRootImpl)
            }
        } catch (e: Throwable) {
            Logger.error(TAG, "get ViewRootImpl failed: ${e.message}")
        }
    }

    fun checkTimeout() {
        try {
            if (dispatched) {
                return
            }
            if (AppUtils.isInBackground()) {
                // A root that was never captured or has been collected counts as not visible.
                val value = viewRootRef?.get()?.let { visibleField.getBoolean(it) } ?: false
                if (value) {
                    AppMethodBeat.dispatchBegin()
                    dispatched = true
                    MatrixHandlerThread.getDefaultMainHandler().postDelayed(this, 5000L)
                }
            }
        } catch (e: Throwable) {
            Logger.error(TAG, "DiffTimerChecker failed: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "FrameMonitorHolder"
    }
}
