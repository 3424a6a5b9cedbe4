/*
 * Holds the OAuth credentials that PCS_ThirdPartyLoginReq nests under its "oauth" JSON key.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string rather than null.
 */
data class OAuth(@SerializedName("code") val code: String = "",
                 @SerializedName("code_verifier")
                 val codeVerifier: String = "",
                 @SerializedName("token") val token: String = "",
                 @SerializedName("id") val id: String = "",
                 @SerializedName("signature") val signature: String = ""
)
