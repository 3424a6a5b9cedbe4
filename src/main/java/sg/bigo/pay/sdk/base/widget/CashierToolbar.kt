/*
 * A toolbar view that inflates its own layout into itself and keeps the left, title and close
 * views. It exposes setters for their text, visibility and click handlers. On each layout pass it
 * mirrors the left icon when the layout direction is right-to-left.
 */
package sg.bigo.pay.sdk.base.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import sg.bigo.pay.sdk.base.R

class CashierToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val leftButton: ImageView
    private val titleView: TextView
    private val closeButton: ImageView

    init {
        // Attaching with true makes this view the root, so the returned view is this toolbar and
        // the lookups below search its children.
        val toolbar = LayoutInflater.from(context).inflate(R.layout.cashier_layout_widget_toolbar, this, true)
        leftButton = toolbar.findViewById<ImageView>(R.id.iv_widget_general_toolbar_left)!!
        titleView = toolbar.findViewById<TextView>(R.id.tv_widget_general_toolbar_title)!!
        closeButton = toolbar.findViewById<ImageView>(R.id.iv_widget_general_toolbar_close)!!
        toolbar.findViewById<View>(R.id.view_widget_general_toolbar_divider)
    }

    val tvTitle: TextView
        get() = titleView

    private fun isRtl(view: View): Boolean {
        // Layout direction exists only from API 17, so older devices always count as
        // left-to-right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && view.getLayoutDirection() == LAYOUT_DIRECTION_RTL
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (isRtl(this)) {
            // A scaleX of -1 flips the icon horizontally. The other branch resets it to 1 so that
            // a later direction change undoes an earlier flip.
            leftButton?.scaleX = -1f
        } else {
            leftButton?.scaleX = 1f
        }
    }

    fun setCloseBtnVisible(visible: Boolean) {
        if (visible) {
            closeButton.visibility = VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden button frees its space.
            closeButton.visibility = GONE
        }
    }

    fun setCloseClick(callback: (() -> Unit)) {
        closeButton.setOnClickListener {
            callback.invoke()
        }
    }

    fun setLeftBtnClick(l: OnClickListener) {
        leftButton.setOnClickListener(l)
    }

    fun setLeftBtnClick(l: ((View) -> Unit)) {
        leftButton.setOnClickListener {
            l.invoke(it)
        }
    }

    fun setLeftBtnVisible(visible: Boolean) {
        if (visible) {
            leftButton.visibility = VISIBLE
        } else {
            leftButton.visibility = GONE
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }
}
