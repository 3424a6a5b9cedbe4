/*
 * Resolves the application's AndroidViewModelFactory only when invoked, from the component's
 * current activity.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.ViewModelProvider

internal class FactoryPromiseProducer(private val component: ViewComponent) : () -> ViewModelProvider.AndroidViewModelFactory {
    override fun invoke(): ViewModelProvider.AndroidViewModelFactory {
        component.activity?.application?.let { application ->
            return ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        }
        // Reached when there is no activity or application yet, such as before the fragment
        // attaches.
        throw IllegalStateException("ViewModel can be accessed only when Fragment is attached")
    }

}
