/*
 * Second test screen in the routing chain. Its buttons pop Flutter to the person-center home or to
 * the root, push this debug screen's native route by name through NativeRouter, or open the
 * Flutter login page from this activity. Registers as route_test2 with no params.
 */
package sg.bigo.stalar

import android.os.Bundle
import android.view.View
import sg.bigo.stalar.router.NativeRouter

class RouteTest2Activity : NativeBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_test2)

        findViewById<View>(R.id.home)!!.setOnClickListener {
            NativeRouter.instance.flutterPopToHome("flutter://page/person/center")
        }
        findViewById<View>(R.id.root)!!.setOnClickListener {
            NativeRouter.instance.flutterPopToRoot()
        }
        findViewById<View>(R.id.test)!!.setOnClickListener {
            // A native route pushed by name, not by starting an activity directly.
            NativeRouter.instance.pushFlutterPage("native://page/test/route_debug")
        }
        findViewById<View>(R.id.flutter)!!.setOnClickListener {
            NativeRouter.instance.openFlutterPage(this, "flutter://page/login")
        }

    }

    override fun getRouteName() = "native://page/test/route_test2"

    override fun getRouteParams(): HashMap<String, String>? {
        return null
    }

    override fun handleRouteResult(data: Map<*, *>) {

    }
}
