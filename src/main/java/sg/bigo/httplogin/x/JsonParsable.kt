package sg.bigo.httplogin.x

import sg.bigo.httplogin.ext.gsonIns

interface JsonParsable {

    /**
     * Converts the json [response] into an instance of the implementing class.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    fun <T : JsonParsable> unMarshallJson(response: String): T {
        // The target type is this object's runtime class; T is never checked here.
        return gsonIns.fromJson(response, this.javaClass) as T
    }
}
