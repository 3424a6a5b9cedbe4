/*
 * Exposes key-value storage to the bridge under the name "TerraKVStore". Each method takes a
 * decoded payload, forwards the name and key, and the value for writes, to the TerraPreferences
 * adapter held by the base class, then replies on the result. Every write, remove and clear call
 * answers success with null, whether or not anything was stored.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraPreferences
import sg.bigo.mobile.android.flutter.terra.impl.TerraPreferencesImpl

class TerraKVStoreModule : BaseAdapterModule<TerraPreferences>() {

    fun putBoolean(call: Payload<KvEntry<Boolean>>, result: ResultWrapper<*>) {
        // Here and in putDouble and putString, a null entry value, such as a missing "value" key,
        // skips the write but still reports success.
        if (call.value.getEntryValue() != null) {
            module.putBoolean(call.value.getName(), call.value.getKey(), call.value.getEntryValue()!!)
        }
        result.success(null)
    }

    fun putDouble(call: Payload<KvEntry<Double>>, result: ResultWrapper<*>) {
        if (call.value.getEntryValue() != null) {
            module.putDouble(call.value.getName(), call.value.getKey(), call.value.getEntryValue()!!)
        }
        result.success(null)
    }

    /**
     * The entry is typed KvEntry<Any> so its runtime type picks the call: 7 decoded as Int goes to
     * putInt, 3000000000 decoded as Long goes to putLong, and any other type, such as a Double, is
     * dropped with success.
     */
    fun putInt(call: Payload<KvEntry<Any>>, result: ResultWrapper<*>) {
        when {
            call.value.getEntryValue() == null -> {
                result.success(null)
            }
            call.value.getEntryValue() is Int -> {
                module.putInt(call.value.getName(), call.value.getKey(), call.value.getEntryValue() as Int)
                result.success(null)
            }
            call.value.getEntryValue() is Long -> {
                module.putLong(call.value.getName(), call.value.getKey(), call.value.getEntryValue() as Long)
                result.success(null)
            }
            else -> {
                result.success(null)
            }
        }
    }

    fun putString(call: Payload<KvEntry<String>>, result: ResultWrapper<*>) {

        if (call.value.getEntryValue() != null) {
            module.putString(call.value.getName(), call.value.getKey(), call.value.getEntryValue()!!)
        }
        result.success(null)
    }

    fun removeValue(call: Payload<KvEntry<*>>, result: ResultWrapper<*>) {
        module.removeValue(call.value.getName(), call.value.getKey())
        result.success(null)
    }

    /**
     * getValue, getRawValue and getAnyValue all make the same adapter call and pass back whatever
     * it returns, unconverted.
     */
    fun getValue(call: Payload<NameKey>, result: ResultWrapper<Any?>) {
        result.success(module.getValue(call.value.getName(), call.value.getKey()))
    }

    fun getRawValue(call: Payload<NameKey>, result: ResultWrapper<Any?>) {
        result.success(module.getValue(call.value.getName(), call.value.getKey()))
    }

    fun getDoubleValue(call: Payload<NameKey>, result: ResultWrapper<Any?>) {
        val value = module.getValue(call.value.getName(), call.value.getKey())
        // Doubles are kept as their raw long bits.
        if (value is Long) {
            // For example the bits 4607182418800017408 give 1.0; a result of any other type,
            // including null, replies null rather than an error.
            result.success(java.lang.Double.longBitsToDouble(value))
        } else {
            result.success(null)
        }
    }


    fun getAnyValue(call: Payload<NameKey>, result: ResultWrapper<Any?>) {
        result.success(module.getValue(call.value.getName(), call.value.getKey()))
    }

    fun clear(call: Payload<KvEntry<*>>, result: ResultWrapper<*>) {
        // Only the entry's name is passed on; any key in the payload is ignored.
        module.clear(call.value.getName())
        result.success(null)
    }


    fun hasValue(call: Payload<KvEntry<*>>, result: ResultWrapper<Boolean>) {
        result.success(module.hasValue(call.value.getName(), call.value.getKey()))
    }

    override fun getModuleClass(): Class<TerraPreferences> {
        return TerraPreferences::class.java
    }

    override fun createModule(): TerraPreferences {
        return TerraPreferencesImpl()
    }

    override fun getModuleName(): String {
        return "TerraKVStore"
    }

}
