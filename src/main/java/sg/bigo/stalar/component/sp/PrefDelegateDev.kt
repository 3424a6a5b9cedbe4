/*
 * Wraps a PrefDelegate2 initializer in a lazy holder.
 */
package sg.bigo.stalar.component.sp

class PrefDelegateDev<T : Any>(
        val initializer: () -> BasePrefs.PrefDelegate2<T>
) {
    private val lazyPrefs = lazy { initializer() }


}
