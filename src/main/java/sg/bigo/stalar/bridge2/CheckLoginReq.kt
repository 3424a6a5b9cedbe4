/*
 * Builds a CheckLoginReq from an untyped map by reading its startTime entry.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class CheckLoginReq(@SerializedName("startTime") val startTime: Long?) {
    companion object {
        fun create(map: HashMap<*, *>?): CheckLoginReq? {
            // A null or empty map gives no request, while a map that lacks startTime gives a
            // request whose field is null.
            if (map == null || map.isEmpty()) return null

            // An Int such as 5 widens to 5L, and any other type gives null.
            val startTime: Long? = map["startTime"].let {
                when (it) {
                    is Long -> it
                    is Int -> it.toLong()
                    else -> null
                }
            }

            return CheckLoginReq(startTime)
        }
    }
}
