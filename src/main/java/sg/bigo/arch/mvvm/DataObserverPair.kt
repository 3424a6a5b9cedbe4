/*
 * Holds a LiveData with its observer as one value-compared record.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

internal data class DataObserverPair(val data: LiveData<*>, val observer: Observer<*>)
