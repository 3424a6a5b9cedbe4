/*
 * ListView whose height is capped at half the screen height, by swapping the parent's height spec
 * for an AT_MOST spec.
 */
package sg.bigo.pay.sdk.web.dialog.exit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/**
 * 限制最大高度为50%的屏幕
 */
internal class ListViewEx : ListView {
    constructor(context: Context?) : super(context) {
        maxHeight = (this.context.resources.displayMetrics.heightPixels * 0.5f).toInt()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        maxHeight = (this.context.resources.displayMetrics.heightPixels * 0.5f).toInt()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        maxHeight = (this.context.resources.displayMetrics.heightPixels * 0.5f).toInt()
    }

    /**
     * This initializer runs after the super call but before each constructor body, so the
     * half-screen value set in the body survives.
     */
    var maxHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // E.g. on a 2000 px tall screen maxHeight is 1000, so the list wraps its content up to
        // 1000 px. A value of zero or less keeps the parent's spec.
        val limitedHeightSpec =
            if (maxHeight > 0) {
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            } else {
                heightMeasureSpec
            }

        super.onMeasure(widthMeasureSpec, limitedHeightSpec)
    }
}
