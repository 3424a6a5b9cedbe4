/*
 * A single shared, unsynchronized map from each Lifecycle to a CoroutineScope.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope

object LifecycleScopeRegistry {
    val scopes = mutableMapOf<Lifecycle, CoroutineScope>()
}
