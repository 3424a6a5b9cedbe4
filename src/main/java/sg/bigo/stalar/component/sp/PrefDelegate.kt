/*
 * Adapts a BasePrefs.PrefBase to Kotlin property delegation, building it lazily on first get or
 * set and forwarding every access to it.
 */
package sg.bigo.stalar.component.sp

import kotlin.reflect.KProperty

class PrefDelegate<T : Any>(
        val initializer: () -> BasePrefs.PrefBase<T>
) {
    private val lazyPrefs = lazy { initializer() }
    private val prefs get() = lazyPrefs.value

    operator fun getValue(appPrefs: Any, property: KProperty<*>): T {
        return prefs.getValue()
    }

    operator fun setValue(appPrefs: Any, property: KProperty<*>, any: T) {
        prefs.setValue(any)
    }
}
