/*
 * Bottom-anchored dialog that lists caller-supplied advice entries as single-choice exit reasons
 * and reports the chosen id on submit. The constructor turns each AdviceData into an unselected
 * ExitItem and hands the list to ExitListAdapter. It also wires item clicks, which flip the select
 * flags, redraw the list, mark the submit button selected and store selectedId. configButtons must
 * be called afterwards to attach the submit and cancel handlers and the submit background. The
 * submit button's selected state both gates its click and picks its drawable.
 */
package sg.bigo.pay.sdk.web.dialog.exit

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.AdapterView
import android.widget.TextView

import sg.bigo.pay.sdk.web.R
import sg.bigo.pay.sdk.web.advice.AdviceData
import sg.bigo.pay.sdk.web.color.ColorParser
import sg.bigo.pay.sdk.web.dialog.BaseDialog

/**
 * 主动退出弹窗
 */
class ExitDialog(
    context: Context,
    advices: List<AdviceData>,
) : BaseDialog(context) {

    private val reasons = arrayListOf(
        "I don't want to buy",
        "My balance is insufficient",
        "My payment information is incorrect",
        "I forgot my payment account or password",
        "I don't know how to make payment",
        "There is no payment method I can use",
        "Others"
    )

    /**
     * 已选中id
     */
    var selectedId: Int? = null

    init {
        setContentView(R.layout.cashier_dialog_exit)

        window?.apply {
            attributes.apply {
                width = LayoutParams.MATCH_PARENT
                height = LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.BOTTOM)
        }
        setCanceledOnTouchOutside(false)

        // Submit starts unselected, so its clicks are ignored and it shows the disabled drawable
        // until a reason is picked.
        findViewById<TextView>(R.id.submitBtn)!!.isSelected = false

        val adapterList: ArrayList<ExitItem> = arrayListOf()
        advices.forEach {
            adapterList.add(ExitItem(it.id, it.adviceDesc, false))
        }

        val adapter = ExitListAdapter(context, adapterList)
        findViewById<ListViewEx>(R.id.listView)!!.adapter = adapter
        findViewById<ListViewEx>(R.id.listView)!!.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // At most one item is selected: clicking position 2 after position 0 sets
                    // index 0 false and index 2 true.
                    adapterList.forEachIndexed { index, item ->
                        item.select = index == position
                    }
                    adapter.notifyDataSetChanged()

                    findViewById<TextView>(R.id.submitBtn)!!.isSelected = true
                    // Once set, selectedId is never null again. With an empty advice list no item
                    // can be clicked, so submit stays inert.
                    selectedId = adapterList[position].id
                }
            }
    }

    /**
     * 配置弹框按钮的点击事件和颜色
     * @param cashierColor 收银台品牌颜色
     * @param submitClick 提交按钮的点击事件
     * @param cancelClick 取消按钮的点击事件
     */
    fun configButtons(
        cashierColor: String,
        submitClick: (View, selectedId: Int?) -> Unit,
        cancelClick: (View) -> Unit = {},
    ) {
        findViewById<TextView>(R.id.cancelBtn)!!.setOnClickListener(
            FunctionClickListener(cancelClick)
        )
        findViewById<TextView>(R.id.submitBtn)!!.setOnClickListener {
            // Clicks made before any selection are dropped rather than passed on with a null id.
            if (it.isSelected) {
                submitClick(it, selectedId)
            }
        }

        applyButtonStyle(cashierColor)
    }

    /**
     * 提交按钮样式化
     */
    private fun applyButtonStyle(theme: String, radius: Float = dpToPx(6f).toFloat()) {
        val normalColor = ColorParser.parseColor(theme)
        val disableColor = ColorParser.parseColorWithAlpha(theme)

        val pressedDrawable = GradientDrawable().apply {
            setColor(normalColor)
            cornerRadius = radius
        }

        val disableDrawable = GradientDrawable().apply {
            setColor(disableColor)
            cornerRadius = radius
        }

        val stateListDrawable = StateListDrawable().apply {
            // The first matching state wins, and the empty state set matches every state, so it
            // must be added last. If it were added first, the selected color would never show.
            addState(intArrayOf(android.R.attr.state_selected), pressedDrawable)
            addState(intArrayOf(), disableDrawable)
        }

        findViewById<TextView>(R.id.submitBtn)!!.background = stateListDrawable
    }

    companion object
}
