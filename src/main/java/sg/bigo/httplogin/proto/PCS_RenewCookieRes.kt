/*
 * Renewal reply; newCookie comes from new_cookie and is null if absent.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

class PCS_RenewCookieRes(@SerializedName("new_cookie") val newCookie: String? = null) : BaseLoginRes() {

}
