/*
 * Builds toasts with a custom layout: the view is inflated from cashier_layout_toast, and its
 * android.R.id.message TextView receives the text. makeToast always uses SdkConfig.context, while
 * createView takes a caller-supplied context. currentToast is the shared instance that ToastAction
 * reuses below API 27.
 */
package sg.bigo.pay.sdk.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import sg.bigo.pay.sdk.base.R

object ToastUtil {

    var currentToast: Toast? = null

    private fun createToast(content: CharSequence, duration: Int): Toast {
        val context = SdkConfig.context
        val toast = Toast(context)
        toast.view = inflateToastView(context, content)
        toast.duration = duration
        return toast
    }

    fun makeToast(content: CharSequence, duration: Int): Toast {
        return createToast(content, duration)
    }

    fun createView(context: Context, content: CharSequence): View {
        return inflateToastView(context, content)
    }

    @SuppressLint("InflateParams")
    private fun inflateToastView(context: Context, content: CharSequence): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with no parent, so the root's layout params are not resolved
        // against a container; the annotation above silences the matching lint check.
        val view = layoutInflater.inflate(R.layout.cashier_layout_toast, null)
        // The layout must contain a TextView with id android.R.id.message; otherwise this cast
        // throws.
        val tvContent = view.findViewById<View>(android.R.id.message) as TextView
        tvContent.text = content
        return view
    }
}
