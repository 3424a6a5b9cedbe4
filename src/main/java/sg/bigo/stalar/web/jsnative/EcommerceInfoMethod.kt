/*
 * Answers "getEcommerceInfo" with the user's language and currency, plus three country codes taken
 * from the location helpers.
 */
package sg.bigo.stalar.web.jsnative

import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.UserUtil
import sg.bigo.stalar.util.location.LocationUtils
import sg.bigo.web.jsbridge.core.JsResponder

class EcommerceInfoMethod : BaseNativeMethod() {

    override fun getMethodName(): String = "getEcommerceInfo"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        val data = mutableMapOf<String, Any?>()
        // Keeps only the first two characters, so a value such as "en-US" becomes "en"; values of
        // two or fewer characters pass through unchanged.
        val lang = UserUtil.getLanguage().let { if (it.length > 2) it.substring(0, 2) else it }
        data["language"] = lang
        data["countryCode"] = LocationUtils.getLocationCountryCode(AppContext.getContext(), true)
        data["currency"] = UserUtil.getUserCurrency()
        data["ipCountryCode"] = LocationUtils.getIpCountryCode()
        // Unlike "countryCode", this call omits the second argument, and a null result becomes an
        // empty string.
        data["realCountryCode"] = LocationUtils.getLocationCountryCode(AppContext.getContext()) ?: ""
        val ret = buildSuccessReturn(data)
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
        callback.resolve(ret)
    }
}
