/*
 * FrameLayout that holds one full-size content view and reports window attach and detach to a
 * single BooleanCallback. A PageDelegate passes the same instance to every PageImpl it creates.
 */
package sg.bigo.mobile.android.nimbus.core

import android.content.Context
import android.view.View
import android.widget.FrameLayout

internal class NimbusRootView : FrameLayout, ContentHost {

    var attachStateChangeCallback: BooleanCallback? = null
    var isAttached = false
        private set

    constructor(context: Context) : super(context)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // isAttached reads true inside the callback on both attach and detach, because it is set
        // before the callback here and cleared after it below.
        isAttached = true
        attachStateChangeCallback?.onResult(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachStateChangeCallback?.onResult(false)
        isAttached = false
    }

    override fun remove(): View? {
        if (childCount != 0) {
            val result = getContentView()
            removeViewAt(0)
            return result
        }
        return null
    }

    override fun setContentView(view: View) {
        // A second call without remove() in between throws IllegalStateException.
        check(childCount == 0) { "view already set" }
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun getContentView(): View? {
        return if (childCount != 0) {
            getChildAt(0)
        } else {
            null
        }
    }

}
