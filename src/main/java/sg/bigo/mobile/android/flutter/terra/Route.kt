package sg.bigo.mobile.android.flutter.terra

import android.content.Context
import android.content.Intent
import java.io.Serializable
import sg.bigo.kyiv.bridge2.KyivRouter

/**
 * A native route: the pages whose url starts with [path] open the Intent that [buildIntent] makes.
 */
abstract class Route(path: String) : KyivRouter.Route(path) {
    abstract fun buildIntent(context: Context, args: Serializable?): Intent?

    override fun createIntent(context: Context, params: Serializable?): Intent? = buildIntent(context, params)
}
