/*
 * Each call passes both sources' current values through the combining function and sets the output
 * on the mediator.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/*
 实现 LiveData 的mergeWith，用algorithmBody 可以投影一个LiveData
 接收函数接收两个数据结果，组合为一个新的结果
 */
internal class MergeWithAction(
    private val source: LiveData<Any?>,
    private val result: MediatorLiveData<Any?>,
    private val algorithmBody: (Any?, Any?) -> Any?,
    private val liveData: LiveData<Any?>
) :
    () -> Unit {
    override fun invoke() {
        // An argument is null while its source has no value.
        result.value = algorithmBody(source.value, liveData.value)
    }

}
