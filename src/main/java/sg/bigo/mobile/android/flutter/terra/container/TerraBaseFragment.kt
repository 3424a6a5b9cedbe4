/*
 * Abstract FLBBaseFragment subclass whose onDestroyView override only calls the superclass.
 */
package sg.bigo.mobile.android.flutter.terra.container

import sg.bigo.kyiv.FLBBaseFragment

abstract class TerraBaseFragment : FLBBaseFragment()  {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
