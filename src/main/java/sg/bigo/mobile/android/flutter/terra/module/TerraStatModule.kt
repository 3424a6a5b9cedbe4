/*
 * Bridges analytics reporting to the TerraReporter adapter under the name "TerraStat". Event and
 * page calls forward their payload without checks and reply success, while setExtraInfo and the
 * register and login reports read named arguments and reply with an "argument error" when one is
 * missing, skipping the adapter call.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraReporter
import sg.bigo.mobile.android.flutter.terra.impl.TerraReporterImpl

class TerraStatModule : BaseAdapterModule<TerraReporter>() {

    fun setExtraInfo(call: Payload<*>, result: ResultWrapper<*>) {
        // Both arguments are required: with info present but append null, the call errors and the
        // adapter is not called at all.
        val info = call.get<Map<String, String>>("info")
        val append = call.get<Boolean>("append")
        if (info == null || append == null) {
            result.error("argument error", "", null)
        } else {
            module.setGeneralEventExtraInfo(info, append)
            result.success(null)
        }

    }

    /**
     * The login type is read from the "type" argument. If it is missing, the call fails and nothing
     * is reported.
     */
    fun reportRegEvent(call: Payload<*>, result: ResultWrapper<*>) {
        val type = call.get<String>("type")
        if (type == null) {
            result.error("argument error", "", null)
        } else {
            module.reportRegisterEvent(type)
            result.success(null)
        }
    }

    fun reportLoginEvent(call: Payload<*>, result: ResultWrapper<*>) {
        val type = call.get<String>("type")
        if (type == null) {
            result.error("argument error", "", null)
        } else {
            module.reportLoginEvent(type)
            result.success(null)
        }
    }

    /**
     * Immediate and deferred reports send the same id and parameters; any difference in timing
     * lies in the adapter.
     */
    fun reportEventImmediately(call: Payload<EventInfo>, result: ResultWrapper<*>) {
        module.reportEventImmediately(call.value.getEventId(), call.value.getParams())
        result.success(null)
    }

    fun reportEventDefer(call: Payload<EventInfo>, result: ResultWrapper<*>) {
        module.reportEventDefer(call.value.getEventId(), call.value.getParams())
        result.success(null)
    }

    fun enterPage(call: Payload<Map<String, String>>, result: ResultWrapper<*>) {
        // A missing pageId is sent as an empty string rather than failing the call.
        module.enterPage(call.value["pageId"] ?: "")
        result.success(null)
    }

    fun exitPage(call: Payload<*>, result: ResultWrapper<*>) {
        // The payload is ignored; exitPage takes no page id.
        module.exitPage()
        result.success(null)
    }

    override fun getModuleClass(): Class<TerraReporter> {
        return TerraReporter::class.java
    }

    override fun createModule(): TerraReporter {
        return TerraReporterImpl()
    }

    override fun getModuleName(): String {
        return "TerraStat"
    }

}
