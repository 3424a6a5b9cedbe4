/*
 * Reset reply holding only a cookie, null when the server sends none.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

class PCS_ResetPasswordRes(@SerializedName("cookie") val cookie: String? = null) : BaseLoginRes() {

}
