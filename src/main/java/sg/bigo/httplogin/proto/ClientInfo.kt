/*
 * Holds client device, version and location details that Gson writes under the snake_case JSON
 * keys. Every field is fixed at construction except the security packet, which can be replaced
 * later.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

data class ClientInfo(
    @SerializedName("deviceid") private val deviceid: String = "",
    @SerializedName("client_type") private val clientType: Int = 1,
    @SerializedName("client_version") private val clientVersion: Int = 0,
    @SerializedName("client_subtype") private val clientSubtype: Int = 0,
    @SerializedName("country") private val country: String? = null,
    @SerializedName("client_ip") private val clientIp: Long = 0L,
    @SerializedName("abnormal_operation") private val abnormalOperation: Long = 0L,
    @SerializedName("security_packet") private var securityPacket: String = ""
) {
    /**
     * This is the only var field, so the packet is replaced in place.
     */
    fun setSecurityPacket(securityPacket: String) { this.securityPacket = securityPacket }
}
