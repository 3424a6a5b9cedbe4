package sg.bigo.stalar

import java.io.Serializable
import sg.bigo.kyiv.FLBBaseFragment
import sg.bigo.mobile.android.flutter.terra.container.TerraFragment

/**
 * A Flutter page hosted in a fragment: a page of a FlutterBaseActivity, or a dialog over a native
 * page. prepareParams are the PrepareOpenParams that KyivManager.open gave for the url.
 */
class FlutterBaseFragment : TerraFragment() {

    companion object {
        fun newInstance(url: String, params: HashMap<*, *>?, prepareParams: Serializable?, behavior: Int): FlutterBaseFragment {
            return FLBBaseFragment.create(FlutterBaseFragment::class.java).apply {
                mUrl = url
                mParams = params
                mPrepareParams = prepareParams
                mBehavior = behavior
            }
        }
    }
}
