/*
 * Serializes an implementing request to JSON with the shared Gson instance and names its URL.
 */
package sg.bigo.httplogin.x

import com.google.gson.JsonIOException
import sg.bigo.httplogin.ext.gsonIns

interface JsonMarshallable {
    @Throws(JsonIOException::class)
    fun marshallJson(): String {
        return gsonIns.toJson(this)
    }

    fun httpUrl(): String
}
