/*
 * Shows a toast each time it is invoked as a function object. From API 27 it builds a new toast on
 * every call. Below that it reuses ToastUtil.currentToast, swapping in a freshly inflated view and
 * duration, so repeated calls update one shared toast.
 */
package sg.bigo.pay.sdk.base.utils

import android.os.Build
import android.widget.Toast

internal class ToastAction(private val content: CharSequence, private val duration: Int) : () -> Unit {

    override fun invoke()  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ToastUtil.makeToast(content, duration).show()
        } else {
            if (ToastUtil.currentToast == null) {
                ToastUtil.currentToast = ToastUtil.makeToast(content, duration)
            } else {
                ToastUtil.currentToast?.view = ToastUtil.createView(SdkConfig.context, content)
                ToastUtil.currentToast?.duration = duration
            }
            ToastUtil.currentToast?.show()
        }
    }
}
