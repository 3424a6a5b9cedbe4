/*
 * Response of /get-salt; salt stays null when the JSON omits it.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

class PCS_GetSaltRes(@SerializedName("salt") val salt: String? = null): BaseLoginRes() {


}
