/*
 * Feeds ExitItem rows into the exit dialog's list, recycling row views through a ViewHolder kept
 * in each view's tag. The adapter holds the same list object the dialog mutates. The dialog
 * changes select flags in place and calls notifyDataSetChanged to redraw.
 */
package sg.bigo.pay.sdk.web.dialog.exit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import sg.bigo.pay.sdk.web.R

internal class ExitListAdapter(
    private var context: Context,
    private var data: ArrayList<ExitItem>,
) : BaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * Row ids are positions, not ExitItem ids; the dialog reads the id from its own list by
     * position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var itemView: View? = convertView
        val holder: ViewHolder
        if (null == itemView) {
            itemView = LayoutInflater.from(context)
                .inflate(
                    R.layout.cashier_dialog_exit_item,
                    parent,
                    false,
                )
            holder = ViewHolder()

            holder.contentView = itemView.findViewById(R.id.contentTv)
            holder.selectView = itemView.findViewById(R.id.selectBtn)

            itemView.tag = holder
        } else {
            // A recycled row reuses its holder, so text and icon are rebound below on every call;
            // otherwise a row would show a previous item's state.
            holder = itemView.tag as ViewHolder
        }

        holder.contentView?.text = data[position].adviceDesc
        holder.selectView?.setBackgroundResource(
            if (data[position].select) R.drawable.cashier_ic_item_select else R.drawable.cashier_ic_item_select_not,
        )

        return itemView!!
    }

    inner class ViewHolder {
        var contentView: TextView? = null
        var selectView: View? = null
    }
}
