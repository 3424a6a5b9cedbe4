/*
 * Gives the component's activity view model store on each call; a null activity throws
 * NullPointerException.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(private val component: ViewComponent) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = component.activity!!.viewModelStore
}
