/*
 * Combines two LiveData sources pairwise into a mediator. Both shared flags, raised elsewhere when
 * each source emits, must be true before values are combined. Both flags are reset afterwards, so
 * every output waits for fresh values from each side.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import kotlin.jvm.internal.Ref

internal class ZipWithMergeAction(
        private val source: LiveData<Any>,
        private val other:LiveData<Any>,
        private val source1Emitted: Ref.BooleanRef,
        private val  source2Emitted: Ref.BooleanRef,
        private val result: MediatorLiveData<Any?>,
        private val onChange: (Any, Any) -> Any
) :
    () -> Unit {
    override fun invoke() {

        // 获取数据
        val sourceValue = this.source.value
        val otherValue = this.other.value
        // 只有当两个livedata都有结果的时候，才返回数据
        if (source1Emitted.element && source2Emitted.element) {
            // The non-null assertions throw if a flagged source still holds null.
            this.result.value = this.onChange(sourceValue!!, otherValue!!)
            // 标志位置为false
            source1Emitted.element = false
            source2Emitted.element = false
        }

    }
}
