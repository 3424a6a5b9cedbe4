package sg.bigo.stalar

import android.os.Bundle
import android.widget.RelativeLayout
import sg.bigo.mobile.android.flutter.terra.container.TerraAppCompatActivity

/**
 * Container of a Flutter page. The page is shown in the RelativeLayout R.id.flutter; its url is
 * the "$libraryUri" extra, or getInitialUrl() when the activity was started without one.
 */
open class FlutterBaseActivity : TerraAppCompatActivity() {

    val isRelease: Boolean
        get() = isReleaseBuild

    open fun getInitialUrl(): String = ""

    override fun getContainerUrl(): String = super.getContainerUrl().ifEmpty { getInitialUrl() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RelativeLayout(this).apply { id = R.id.flutter })
    }
}
