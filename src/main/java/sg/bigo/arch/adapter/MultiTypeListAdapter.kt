/*
 * A MultiTypeAdapter whose displayed list is owned by an AsyncListDiffer, which diffs each
 * submitted list on a shared background pool. It feeds the resulting updates to the adapter
 * through ListUpdateCallbackAdapter. submitList stores the new items, then hands the differ a
 * fresh copy and runs the caller's callback once that list is committed.
 */
package sg.bigo.arch.adapter

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import app.log.Logger
import com.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

open class MultiTypeListAdapter<T>(
    diffCallback: DiffUtil.ItemCallback<T> = DefaultDiffCallback(),
    private val detectMoves: Boolean = true
) : MultiTypeAdapter() {
    private val listItems: MutableList<T> = mutableListOf()
    private val submitCount = AtomicInteger(0)
    open val differ: AsyncListDiffer<T> by lazy {
        val updateCallback = ListUpdateCallbackAdapter(this, detectMoves)
        val config = AsyncDifferConfig.Builder(diffCallback)
            .setBackgroundThreadExecutor(executor).build()
        AsyncListDiffer(updateCallback, config)
    }


    /**
     * Declared above the init block so that it is already assigned when init registers it.
     */
    private val listListener: AsyncListDiffer.ListListener<T> =
        AsyncListDiffer.ListListener { previousList, currentList ->
            //no notify
        }


    init {
        differ.addListListener(listListener)
    }


    fun submitList(list: List<T>,immediate: Boolean = false,committed: () -> Unit = {}) {
        if (immediate) {
            listItems.clear()
            // Submitting null first clears the shown list, so switching from [a, b] to [b, c]
            // gives two removals followed by two insertions instead of a diff.
            differ.submitList(null) {
                listItems.addAll(list)
                submitInner(committed)
            }
        } else {
            listItems.clear()
            listItems.addAll(list)
            submitInner(committed)
        }

    }

    private fun submitInner(committed: () -> Unit = {}) {
        Logger.debug(TAG, "submitInner: submitting count=${submitCount.incrementAndGet()}")
        // A new copy on each call means later clears of listItems cannot change a list the differ
        // is still diffing.
        differ.submitList(listItems.toList()) {
            committed.invoke()
            Logger.debug(TAG, "submitInner: submitting count=${submitCount.decrementAndGet()}")
        }
    }


    companion object {
        private const val TAG = "MultiTypeListAdapter"
        /**
         * A single pool is shared by all adapters: at most two diff threads, an unbounded queue,
         * and core threads that stop after one idle minute.
         */
        private val backgroundExecutor = ThreadPoolExecutor(
            2, 2, 1, TimeUnit.MINUTES,
            LinkedBlockingQueue<Runnable>()
        ).also { it.allowCoreThreadTimeOut(true) }

        val executor: ThreadPoolExecutor
            get() {
                return backgroundExecutor
            }
    }

}
