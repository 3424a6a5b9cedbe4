/*
 * Debug screen where each button tests one routing path. The buttons pop Flutter to the
 * person-center home or to the root, or push the login page after finishing this screen. They can
 * also start RouteTestActivity for a result, open a notice dialog activity with title and button
 * texts, or show a share dialog in place through showDialog.
 */
package sg.bigo.stalar

import android.content.Intent
import android.os.Bundle
import android.view.View
import sg.bigo.stalar.router.NativeRouter

class RouteDebugActivity : NativeBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set after the base onCreate has pushed the route, and each button id
        // must exist in this layout.
        setContentView(R.layout.activity_route_debug)

        findViewById<View>(R.id.home)!!.setOnClickListener {
            NativeRouter.instance.flutterPopToHome("flutter://page/person/center")
        }
        findViewById<View>(R.id.root)!!.setOnClickListener {
            NativeRouter.instance.flutterPopToRoot()
        }
        findViewById<View>(R.id.flutter)!!.setOnClickListener {
            NativeRouter.instance.pushAfterFinish(this, "flutter://page/login")
        }
        findViewById<View>(R.id.test)!!.setOnClickListener {
            // Request code 0; the result reaches NativeBaseActivity.onActivityResult and its
            // listeners.
            startActivityForResult(Intent(this, RouteTestActivity::class.java), 0)
        }
        findViewById<View>(R.id.dialog)!!.setOnClickListener {
            val map = hashMapOf<String, String?>()
            map["title"] = "test"
            map["cancelText"] = "cancel"
            map["confirmText"] = "confirm"
            FlutterDialogActivity.open(this, "flutter://dialog/notice", map)
        }
        findViewById<View>(R.id.flutter_dialog)!!.setOnClickListener {
            // Shows the dialog as a fragment over this activity, unlike the button above, which
            // starts a separate dialog activity.
            showDialog(
                    "flutter://dialog/share",
                    hashMapOf("shareContent" to "url")
            )
        }
    }

    override fun getRouteName() = "native://page/test/route_debug"

    override fun getRouteParams(): HashMap<String, String>? {
        return null
    }

    override fun handleRouteResult(data: Map<*, *>) {

    }
}
