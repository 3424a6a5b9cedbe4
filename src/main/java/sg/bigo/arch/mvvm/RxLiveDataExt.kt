/*
 * Adds distinctUntilChanged to LiveData: a mediator forwards source values, dropping nulls and any
 * value the comparer finds equal to the last one forwarded.
 */
package sg.bigo.arch.mvvm

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 *比较新数据与旧数据后分发
 *
 * 当新值与当前值不相等时，设置新值， 给观察者分发消息
 */
@MainThread
fun <X> LiveData<X>.distinctUntilChanged(comparer: (X, X) -> Boolean): LiveData<X> {
    val result = MediatorLiveData<X>()
    // Like any MediatorLiveData source, this is only observed while the result has active
    // observers.
    result.addSource(this) { x ->
        if (x != null) {  //新值不为空
            val oldValue = result.value
            if (oldValue == null) {
                // 设置新值并且结束
                result.setValue(x)

            }

            // 当新值与当前值不相等时，设置新值，并分发通知观察者
            else if (!comparer(x, oldValue)) {
                result.setValue(x)
            }
        }
    }
    return result
}

/**
 *比较新数据与旧数据后分发
 *
 * 当新值与当前值不相等时，设置新值
 */
@MainThread
fun <X> LiveData<X>.distinctUntilChanged(): LiveData<X> {
    // Example: the source emits 1, 1, 2, so observers receive 1 and then 2.
    return distinctUntilChanged { newValue, oldValue -> newValue == oldValue }
}
