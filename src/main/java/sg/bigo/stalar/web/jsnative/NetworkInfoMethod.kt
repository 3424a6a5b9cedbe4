/*
 * Answers "getNetworkInfo" with the network type and network status from two helpers, always as a
 * success reply; the request map is only logged.
 */
package sg.bigo.stalar.web.jsnative

import org.json.JSONObject
import sg.bigo.common.ThreadUtils
import sg.bigo.stalar.util.NetMonitor
import sg.bigo.stalar.util.SLog
import sg.bigo.web.jsbridge.core.JsResponder

class NetworkInfoMethod : BaseNativeMethod() {

    override fun getMethodName(): String = "getNetworkInfo"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        val data = mutableMapOf<String, Any?>()
        // These are the same two fields that "getDeviceInfo2" reports, read through the same
        // calls.
        data["networkType"] = NetMonitor.getNetworkType()
        data["networkStatus"] = ThreadUtils.getNetworkStatus()

        val ret =
            buildSuccessReturn(data)

        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
        callback.resolve(ret)
    }
}
