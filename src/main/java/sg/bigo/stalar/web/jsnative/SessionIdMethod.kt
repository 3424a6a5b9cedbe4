/*
 * Answers "getSessionId" with the statistics session ID. If the ID is not yet available, it reads
 * it once more on a later main-thread turn before replying.
 */
package sg.bigo.stalar.web.jsnative

import org.json.JSONObject
import sg.bigo.common.MainThreadUtils
import sg.bigo.sdk.blivestat.device.SessionUtils
import sg.bigo.stalar.util.SLog
import sg.bigo.web.jsbridge.core.JsResponder

class SessionIdMethod : BaseNativeMethod() {

    override fun getMethodName(): String = "getSessionId"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        val data = mutableMapOf<String, Any?>()
        val sessionId = SessionUtils.getSessionId()
        // When the ID is empty, the second read runs in a posted Runnable and falls back to "", so
        // the page still gets a reply even if no session ID exists yet.
        if (sessionId.isNullOrEmpty()) {
            MainThreadUtils.post(Runnable {
                data["sessionId"] = SessionUtils.getSessionId() ?: ""
                val ret =
                    buildSuccessReturn(data)
                SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
                callback.resolve(ret)
            })
        } else {
            data["sessionId"] = sessionId
            val ret =
                buildSuccessReturn(data)
            SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
            callback.resolve(ret)
        }
    }
}
