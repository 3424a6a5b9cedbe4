/*
 * Guest login reply; uid is 0 and cookie null when the server omits them.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

class PCS_GuestLoginRes(@SerializedName("uid") val uid:Long = 0,
                        @SerializedName("cookie") val cookie: String? = null) : BaseLoginRes() {


}
