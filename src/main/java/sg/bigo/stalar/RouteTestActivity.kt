/*
 * First test screen in the routing chain. Its buttons call the two-argument pop variants with null
 * for the second argument, start RouteTest2Activity for a result with request code 0, or push the
 * goods-detail Flutter page. Registers as route_test1 with no params.
 */
package sg.bigo.stalar

import android.content.Intent
import android.os.Bundle
import android.view.View
import sg.bigo.stalar.router.NativeRouter

class RouteTestActivity : NativeBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_test)

        findViewById<View>(R.id.home)!!.setOnClickListener {
            NativeRouter.instance.flutterPopToHome("flutter://page/person/center", null)
        }
        findViewById<View>(R.id.root)!!.setOnClickListener {
            NativeRouter.instance.flutterPopToRoot(null)
        }
        findViewById<View>(R.id.test)!!.setOnClickListener {
            startActivityForResult(Intent(this, RouteTest2Activity::class.java), 0)
        }
        findViewById<View>(R.id.test1)!!.setOnClickListener {
            NativeRouter.instance.pushFlutterPage("flutter://page/Goodsdetail")
        }
    }

    override fun getRouteName() = "native://page/test/route_test1"

    override fun getRouteParams(): HashMap<String, String>? {
        return null
    }

    override fun handleRouteResult(data: Map<*, *>) {

    }
}
