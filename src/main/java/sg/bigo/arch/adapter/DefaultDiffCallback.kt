/*
 * Decides item identity and content equality for DiffUtil by a fixed precedence. Two nulls match
 * and a single null never does. A listener set through the setters wins; otherwise items that are
 * both DiffItem use their own compare methods. Failing both, identity falls back to equal hash
 * codes and content to ==.
 */
package sg.bigo.arch.adapter

import androidx.recyclerview.widget.DiffUtil

open class DefaultDiffCallback<T> : DiffUtil.ItemCallback<T>() {

    private var mCompareItem2IdListener: ((oldItem: Any, newItem: Any) -> Boolean)? = null
    private var mCompareItem2ContentListener: ((oldItem: Any, newItem: Any) -> Boolean)? = null

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        if (oldItem == null && newItem == null) return true

        if (oldItem == null || newItem == null) return false

        // A listener set here replaces the DiffItem and hash code checks for every later
        // comparison.
        if (mCompareItem2IdListener != null) {
            return mCompareItem2IdListener?.invoke(oldItem, newItem) ?: false
        }

        if (oldItem is DiffItem && newItem is DiffItem) {
            return oldItem.compareItem(newItem)
        }

        // Two distinct items with the same hash code are treated as the same item, and DiffUtil
        // then compares their contents instead of removing and inserting them.
        return newItem.hashCode() == oldItem.hashCode()
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        if (oldItem == null && newItem == null) return true

        if (oldItem == null || newItem == null) return false

        if (mCompareItem2ContentListener != null) {
            return mCompareItem2ContentListener?.invoke(oldItem, newItem) ?: false
        }

        if (oldItem is DiffItem && newItem is DiffItem) {
            return oldItem.compareContent(newItem)
        }

        return newItem == oldItem
    }

    fun setCompareItem2IdListener(compareListener: ((oldItem: Any, newItem: Any) -> Boolean)) {
        mCompareItem2IdListener = compareListener
    }

    fun setCompareItem2ContentListener(compareListener: ((oldItem: Any, newItem: Any) -> Boolean)) {
        mCompareItem2ContentListener = compareListener
    }
}
