/*
 * Resolves the view model store from a freshly produced owner on each call.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreLambda(private val ownerProducer:()->ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =ownerProducer().viewModelStore

}
