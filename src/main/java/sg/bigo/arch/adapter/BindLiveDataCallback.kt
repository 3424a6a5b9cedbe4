/*
 * Callable that hands each list it receives to the adapter's submitList.
 */
package sg.bigo.arch.adapter

internal class BindLiveDataCallback<T>(val adapter: MultiTypeListAdapter<T>) : (List<T>) -> Unit {
    override fun invoke(it: List<T>) {
        adapter.submitList(it)
    }
}
