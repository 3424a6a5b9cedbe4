/*
 * Holds the fields of one web resource report and flattens them into a string map of report
 * arguments.
 */
package sg.bigo.web.report2

class ReportParams {
    var errorMsg: String? = null
    var intercept: Int = 0
    var resUrl: String? = null
    var pageUrl: String? = null
    var reqMethod: String = "GET"
    var downloadType: Int = 10
    var statusCode: String = "200"

    /**
     * Always includes filter_v "2" and the four defaulted fields; res_url, page_url and errorMsg
     * appear only when non-null.
     */
    fun toMap(): Map<String?, String?> {
        val args: MutableMap<String?, String?> = HashMap()
        args["filter_v"] = "2"
        if (resUrl != null) {
            args["res_url"] = resUrl
        }
        if (pageUrl != null) {
            args["page_url"] = pageUrl
        }
        args["intercept"] = intercept.toString()
        args["reqMethod"] = reqMethod
        args["statusCode"] = statusCode
        args["download_type"] = downloadType.toString()
        if (errorMsg != null) {
            args["errorMsg"] = errorMsg
        }
        return args
    }

}
