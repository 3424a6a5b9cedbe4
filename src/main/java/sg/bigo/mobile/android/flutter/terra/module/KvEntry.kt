package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.kyiv.bridge.ValueHolder

class KvEntry<T> : ValueHolder {

    private var name: String = ""
    private var key: String = ""
    private var value: T? = null

    fun getEntryValue(): T? {
        return value
    }

    fun getName(): String {
        return name
    }

    fun getKey(): String {
        return key
    }

    override fun getValue(): Any {
        val map = hashMapOf<String, Any?>()
        map["name"] = name
        map["key"] = key
        map["value"] = value
        return map
    }

    /**
     * The value is cast to T unchecked, so a mismatched type surfaces only where it is used. For
     * KvEntry<Any>, the runtime type is kept, which TerraKVStoreModule.putInt dispatches on.
     */
    @Suppress("UNCHECKED_CAST")
    override fun fromMap(map: Any?) {
        // Non-map input leaves all fields unchanged.
        if (map is Map<*, *>) {
            name = map["name"] as String? ?: ""
            key = map["key"] as String? ?: ""
            value = map["value"] as T?
        }
    }
}
