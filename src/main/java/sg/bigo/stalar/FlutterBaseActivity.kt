package sg.bigo.stalar

import android.os.Bundle
import android.widget.RelativeLayout
import sg.bigo.kyiv.KyivManager
import sg.bigo.mobile.android.flutter.terra.container.TerraAppCompatActivity

/**
 * Container of a Flutter page. The page is shown in the RelativeLayout R.id.flutter; its url is
 * the "$libraryUri" extra, or getInitialUrl() when the activity was started without one.
 */
open class FlutterBaseActivity : TerraAppCompatActivity() {

    val isRelease: Boolean
        get() = isReleaseBuild

    open fun getInitialUrl(): String = ""

    /** True when the page is a FlutterBaseFragment added to R.id.flutter. */
    open fun shouldCreateFragment(): Boolean = true

    override fun getContainerUrl(): String = super.getContainerUrl().ifEmpty { getInitialUrl() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RelativeLayout(this).apply { id = R.id.flutter })
    }

    /** A recreated activity keeps the fragment that its fragment manager restored. */
    fun initFlutterFragment(savedInstanceState: Bundle?) {
        if (!shouldCreateFragment() || savedInstanceState != null) {
            return
        }
        val url = getContainerUrl()
        val params = getContainerUrlParams() as? HashMap<*, *>
        val fragment = FlutterBaseFragment.newInstance(url, params, KyivManager.open(url), PAGE_BEHAVIOR)
        supportFragmentManager.beginTransaction().add(R.id.flutter, fragment, url).commit()
    }

    companion object {
        /** The fragment behavior of a page: FLBBaseFragment reads only -1 (unset), a dialog is 2. */
        private const val PAGE_BEHAVIOR = 0
    }
}
