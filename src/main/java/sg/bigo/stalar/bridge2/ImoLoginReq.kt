/*
 * Builds an ImoLoginReq from an untyped map: a null or empty map gives null, and a non-String
 * visitorUid is kept as null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class ImoLoginReq(@SerializedName("visitorUid") val visitorUid: String?) {

    companion object {
        fun create(map: HashMap<*, *>?): ImoLoginReq? {
            if (map == null || map.isEmpty()) return null
            val visitorUid = map["visitorUid"] as? String

            return ImoLoginReq(visitorUid)
        }
    }
}
