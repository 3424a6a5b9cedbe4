package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraLocalStore
import sg.bigo.mobile.android.flutter.terra.impl.TerraLocalStoreImpl

/**
 * Forwards each call's tag and msg unchanged to TerraLocalStore and answers success(null). LogInfo
 * turns missing fields into empty strings, so neither argument is null.
 */
class TerraLogModule : BaseAdapterModule<TerraLocalStore>() {
    fun update(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.update(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    fun overwrite(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.overwrite(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    fun store(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.store(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    fun append(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.append(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    fun save(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.save(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    override fun getModuleClass() = TerraLocalStore::class.java

    override fun createModule(): TerraLocalStore = TerraLocalStoreImpl()

    override fun getModuleName() = "TerraLog"
}
