/*
 * Mutable holder for an HTTP status, headers and body bytes; toMap replaces each null with zero,
 * an empty map or empty bytes.
 */
package sg.bigo.mobile.android.flutter.terra.adapter

import java.util.HashMap

class TerraResponse {
    var statusCode: Int? = 0
    var headers: Map<String, List<String>>? = null
    var stream: ByteArray? = null

    fun toMap(): HashMap<String, Any> {
        return hashMapOf(
                "stream" to (stream ?: byteArrayOf()),
                "statusCode" to (statusCode ?: 0),
                "headers" to (headers ?: hashMapOf<String, List<String>>())
        )
    }
}
