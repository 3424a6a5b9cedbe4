/*
 * Receives the insert, remove, move and change ranges that the differ computes and passes each one
 * to the matching notify call on the wrapped RecyclerView adapter. Positions, counts and payloads
 * are passed through unchanged.
 */
package sg.bigo.arch.adapter

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

// Forwards the list updates of the differ to the adapter.
class ListUpdateCallbackAdapter(private val mAdapter: RecyclerView.Adapter<*>, detectMoves: Boolean) : ListUpdateCallback {

    override fun onInserted(position: Int, count: Int) {
        mAdapter.notifyItemRangeInserted(position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        mAdapter.notifyItemRangeRemoved(position, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        mAdapter.notifyItemMoved(fromPosition, toPosition)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        mAdapter.notifyItemRangeChanged(position, count, payload)
    }
}
