/*
 * Returns the fragment as store owner, else the activity; throws if both are null.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerLambda(private val component: ViewComponent) :()-> ViewModelStoreOwner{
    override fun invoke(): ViewModelStoreOwner = component.fragment ?: component.activity!!

}
