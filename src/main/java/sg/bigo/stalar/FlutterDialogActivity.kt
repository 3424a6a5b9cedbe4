package sg.bigo.stalar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import sg.bigo.kyiv.KyivManager

/**
 * A Flutter dialog opened in its own container over the current page: the route is the
 * "$libraryUri" extra and its params the "$params" extra, as KyivRouter gives a new container.
 */
class FlutterDialogActivity : FlutterBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFlutterFragment(savedInstanceState)
    }

    companion object {
        fun open(context: Context, route: String, params: HashMap<String, String?>) {
            val intent = Intent(context, FlutterDialogActivity::class.java)
                .putExtra("\$libraryUri", route)
                .putExtra("\$params", params)
                .putExtra("\$identifier", KyivManager.open(route).identifier)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
