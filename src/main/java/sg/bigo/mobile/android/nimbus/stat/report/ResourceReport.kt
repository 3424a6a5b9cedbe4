/*
 * Describes one resource request for stat reporting. The constructor fixes the resource URL,
 * method and page, while intercept, download type, status and error stay mutable for the loading
 * code to set. The defaults describe a GET with status 200, and a null page or error is written as
 * the literal "null".
 */
package sg.bigo.mobile.android.nimbus.stat.report

class ResourceReport(
    sessionId: Int,
    private val resUrl: String,
    private val reqMethod: String = "GET",
    private val pageUrl: String?,
    var intercept: Int = 0,
    var replacedResUrl: String = resUrl,
    var downloadType: Int = 10,
    var statusCode: Int = 200,
    var errorMsg: String? = null,
    var isIntercepted: Boolean = false
) : BaseStat(sessionId) {

    override fun eventCode() = "05304023"

    override fun fillParams(map: MutableMap<String, String>) {
        map["res_url"] = resUrl
        map["page_url"] = pageUrl ?: "null"
        map["req_method"] = reqMethod
        map["intercept"] = "$intercept"
        map["download_type"] = "$downloadType"
        map["status_code"] = "$statusCode"
        map["error_msg"] = errorMsg ?: "null"
    }
}
