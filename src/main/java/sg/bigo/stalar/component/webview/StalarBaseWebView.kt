/*
 * Drops loadUrl calls that have a blank URL, or that come after destroy() or setDestroy(true).
 * Such calls return without reaching BaseBridgeWebView.
 */
package sg.bigo.stalar.component.webview

import android.content.Context
import android.util.AttributeSet
import sg.bigo.web.jsbridge.core.BaseBridgeWebView

class StalarBaseWebView : BaseBridgeWebView {

    /**
     * Set by destroy(); setDestroy can also set it or clear it.
     */
    private var destroyed = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun destroy() {
        destroyed = true
        super.destroy()
    }

    override fun loadUrl(url: String) {
        // url is a non-null String, so this check only catches empty or whitespace-only URLs.
        if (url.isNullOrBlank()) {
            return
        }
        if (destroyed) {
            return
        }
        super.loadUrl(url)
    }

    /**
     * Passing false lets loads through again after destroy().
     */
    protected fun setDestroy(destroy: Boolean) {
        destroyed = destroy
    }

    override fun loadUrl(url: String, headers: MutableMap<String, String>) {
        if (url.isNullOrBlank()) {
            return
        }
        if (destroyed) {
            return
        }
        super.loadUrl(url, headers)
    }
}
