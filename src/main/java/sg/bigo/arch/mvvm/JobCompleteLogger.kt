/*
 * Job completion callback that drops the lifecycle's entry from LifecycleScopeRegistry.scopes and
 * logs the remaining map, whether or not the job failed.
 */
package sg.bigo.arch.mvvm

import android.util.Log

import androidx.lifecycle.Lifecycle

private class JobCompleteLogger(private val lifecycle: Lifecycle): (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        Log.i("LifeCycleExt", "job complete")
        LifecycleScopeRegistry.scopes.remove(lifecycle)
        Log.i("LifeCycleExt", "map: ${LifecycleScopeRegistry.scopes}")
    }
}
