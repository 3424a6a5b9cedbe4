package sg.bigo.stalar

import android.os.Bundle

/**
 * The default container: a Flutter page opened in a new container (url in the "$libraryUri"
 * extra), shown in a FlutterBaseFragment.
 */
class FlutterNewActivity : FlutterBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFlutterFragment(savedInstanceState)
    }
}
