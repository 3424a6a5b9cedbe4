/*
 * Centered card dialog built from a layout the caller passes in. The layout must contain titleTv,
 * contentTv, confirmBtn and cancelBtn, plus btnDivider for the single-button form, or the !!
 * lookups throw. After construction the caller picks one of the two config methods. One shows
 * confirm and cancel buttons; the other hides cancel and its divider and blocks both back-key and
 * outside-tap dismissal. Both methods put the message in the title and hide contentTv.
 */
package sg.bigo.pay.sdk.web.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import sg.bigo.pay.sdk.web.R
import sg.bigo.pay.sdk.web.color.ColorParser

/**
 * 通用弹窗
 */
class CommonDialog(context: Context, layoutId: Int) : BaseDialog(context) {
    init {
        setContentView(layoutId)

        window?.apply {
            attributes.apply {
                // Width is 87% of the screen width, capped at 311 dp. A 1080 px screen at density
                // 3 gives 939.6 px, which is 313 dp, so the width becomes dpToPx(311) = 933 px.
                val margin = context.resources.displayMetrics.widthPixels * 0.87f
                width = if (pxToDp(margin) > 311) dpToPx(311f) else margin.toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.CENTER)
        }
        // Outside taps never dismiss; configSureDialogInfo also turns off back-key cancel.
        setCanceledOnTouchOutside(false)
    }

    /**
     * 配置弹框的文本和按钮点击事件
     * @param content 内容文本
     * @param cashierColor 收银台品牌颜色
     * @param confirmCb 确定按钮的点击回调
     * @param cancelCb 取消按钮的点击回调
     */
    fun configDialogInfo(
        content: String,
        cashierColor: String,
        confirmCb: (View) -> Unit = {},
        cancelCb: (View) -> Unit = {}
    ) {
        findViewById<TextView>(R.id.titleTv)!!.text = content
        findViewById<TextView>(R.id.contentTv)!!.visibility = View.GONE

        findViewById<TextView>(R.id.confirmBtn)!!.setTextColor(ColorParser.parseColor(""))
        findViewById<TextView>(R.id.cancelBtn)!!.setTextColor(ColorParser.parseColor(cashierColor))

        // The listener only forwards the clicked view, so closing the dialog is left to the
        // callback.
        findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener(FunctionClickListener(confirmCb))
        findViewById<TextView>(R.id.cancelBtn)!!.setOnClickListener(FunctionClickListener(cancelCb))
    }

    /**
     * 配置弹框的“确定”按钮文本和点击事件
     * @param content 标题
     * @param confirmText 确定按钮的文本
     * @param cashierColor 收银台品牌颜色
     * @param confirmCb 确定按钮的点击回调
     */
    fun configSureDialogInfo(
        content: String,
        confirmText: String,
        cashierColor: String,
        confirmCb: (View) -> Unit = {},
    ) {
        findViewById<TextView>(R.id.cancelBtn)!!.visibility = View.GONE
        findViewById<View>(R.id.btnDivider)!!.visibility = View.GONE
        findViewById<TextView>(R.id.contentTv)!!.visibility = View.GONE

        findViewById<TextView>(R.id.confirmBtn)!!.setTextColor(ColorParser.parseColor(cashierColor))

        setCancelable(false)
        findViewById<TextView>(R.id.titleTv)!!.text = content
        findViewById<TextView>(R.id.confirmBtn)!!.text = confirmText
        findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener(FunctionClickListener(confirmCb))
    }
}
