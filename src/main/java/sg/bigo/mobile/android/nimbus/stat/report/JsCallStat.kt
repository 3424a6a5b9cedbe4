/*
 * Describes one call from page script into a native bridge method as a report event, carrying a
 * result code, the current URL, the method name and the parameter string.
 */
package sg.bigo.mobile.android.nimbus.stat.report

import sg.bigo.mobile.android.nimbus.jsbridge.JSRequest

/**
 * Description: js call native bridge stat
 */
class JsCallStat(
    pageId: Int,
    private val code: Int,
    private val curUrl: String?,
    private val method: String,
    private val params: String
) : BaseStat(pageId) {

    constructor(pageId: Int, code: Int, curUrl: String?, jsRequest: JSRequest) : this(
        pageId, code, curUrl, jsRequest.methodName, jsRequest.getParamsString()
    )

    override fun eventCode(): String {
        return "050101120"
    }

    override fun fillParams(map: MutableMap<String, String>) {
        map["code"] = code.toString()
        // A null URL is sent as the text "null", because Kotlin's toString on a nullable value
        // never throws.
        map["cur_url"] = curUrl.toString()
        map["method"] = method
        map["params"] = params
    }
}
