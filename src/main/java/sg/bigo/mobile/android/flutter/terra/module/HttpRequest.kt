/*
 * Describes one HTTP request passed over the bridge, exchanged as a flat map whose keys match the
 * field names; the getters expose the decoded fields.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.kyiv.bridge.ValueHolder

class HttpRequest : ValueHolder {

    private var url: String = ""
    private var method: String = ""
    private var type: String = ""
    private var data: Any? = null
    private var fileName: String? = null
    private var filePath: String? = null
    private var clientType: String = ""

    fun getType(): String {
        return type
    }

    fun getUrl(): String {
        return url
    }

    fun getMethod(): String {
        return method
    }

    fun getFilePath(): String? {
        return filePath
    }

    fun getFileName(): String? {
        return fileName
    }

    fun getData(): Any? {
        return data
    }


    fun getClientType(): String {
        return clientType
    }

    override fun getValue(): Any {
        val map = hashMapOf<String, Any>()
        map["url"] = url
        map["method"] = method
        map["type"] = type
        // The map holds no nulls, so absent data, fileName and filePath are written as empty
        // strings, and a null fileName read back through fromMap arrives as an empty string.
        map["data"] = data ?: ""
        map["fileName"] = fileName ?: ""
        map["filePath"] = filePath ?: ""
        map["clientType"] = clientType

        return map
    }

    override fun fromMap(map: Any?) {
        if (map is Map<*, *>) {
            url = map["url"] as String? ?: ""
            method = map["method"] as String? ?: ""
            type = map["type"] as String? ?: ""
            // Unlike the string fields, data, fileName and filePath stay null when their key is
            // missing; a non-string value in a string field throws ClassCastException.
            data = map["data"]
            fileName = map["fileName"] as String?
            filePath = map["filePath"] as String?
            clientType = map["clientType"] as String? ?: ""
        }
    }
}
