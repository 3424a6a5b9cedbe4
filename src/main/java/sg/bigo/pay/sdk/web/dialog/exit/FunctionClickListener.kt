/*
 * Adapts a (View) -> Unit lambda to View.OnClickListener, forwarding the clicked view.
 */
package sg.bigo.pay.sdk.web.dialog.exit

import android.view.View

internal class FunctionClickListener(
    private val callback: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        callback(v)
    }
}
