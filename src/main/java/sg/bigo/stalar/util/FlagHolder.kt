/*
 * Holds network availability in a MutableLiveData seeded at load time and exposes a read-only view
 * passed through distinctUntilChanged.
 */
package sg.bigo.stalar.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import sg.bigo.arch.mvvm.distinctUntilChanged
import sg.bigo.common.ThreadUtils

val networkAvailableSource = MutableLiveData<Boolean>(ThreadUtils.isNetworkAvailable())
val networkAvailable: LiveData<Boolean> = networkAvailableSource.distinctUntilChanged()
