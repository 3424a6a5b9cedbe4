/*
 * Dialog base with the CashierDialog style, dp/px conversions rounded by adding 0.5 before
 * truncating, and a show call that skips an already visible dialog.
 */
package sg.bigo.pay.sdk.web.dialog

import android.app.Dialog
import android.content.Context

import sg.bigo.pay.sdk.base.R

open class BaseDialog(
    context: Context,
) : Dialog(context, R.style.CashierDialog) {

    protected fun pxToDp(px: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (px / scale + 0.5f).toInt()
    }

    protected fun dpToPx(dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // E.g. 6 dp at density 3 gives 18.5, truncated to 18 px.
        return (dp * scale + 0.5f).toInt()
    }

    fun showIfNotShowing() {
        if (!isShowing) {
            show()
        }
    }
}
