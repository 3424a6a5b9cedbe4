/*
 * Identifies a stored entry by store name and key for TerraKVStoreModule reads, converted to and
 * from a two-key map.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.kyiv.bridge.ValueHolder

class NameKey : ValueHolder {

    private var name: String = ""
    private var key: String = ""

    fun getName(): String {
        return name
    }

    fun getKey(): String {
        return key
    }

    override fun getValue(): Any {
        val map = hashMapOf<String, Any>()
        map["name"] = name
        map["key"] = key
        return map
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromMap(map: Any?) {
        if (map is Map<*, *>) {
            // Missing keys default to empty strings; a non-map argument leaves both fields as they
            // were.
            name = map["name"] as String? ?: ""
            key = map["key"] as String? ?: ""
        }
    }
}
