/*
 * Exposes five log levels to the bridge under the name "TerraLog": each method takes a LogInfo
 * payload, hands its tag and message to the same-named method of the TerraLocalStore adapter, and
 * replies success with null. No method checks its input, so an empty tag or message is passed on
 * as is.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraLocalStore
import sg.bigo.mobile.android.flutter.terra.impl.TerraLocalStoreImpl

class TerraLogModule : BaseAdapterModule<TerraLocalStore>() {
    fun warn(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.warn(call.value.getTag(), call.value.getMsg())
        // Success is sent only after the adapter call returns; an exception from the adapter skips
        // the reply.
        result.success(null)
    }

    fun verbose(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.verbose(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    fun info(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.info(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    fun debug(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.debug(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    fun error(call: Payload<LogInfo>, result: ResultWrapper<*>) {
        module.error(call.value.getTag(), call.value.getMsg())
        result.success(null)
    }

    override fun getModuleClass() = TerraLocalStore::class.java

    override fun createModule(): TerraLocalStore = TerraLocalStoreImpl()

    override fun getModuleName() = "TerraLog"
}
