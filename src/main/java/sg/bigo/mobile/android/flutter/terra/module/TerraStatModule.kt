package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraReporter
import sg.bigo.mobile.android.flutter.terra.impl.TerraReporterImpl

class TerraStatModule : BaseAdapterModule<TerraReporter>() {

    /**
     * Both "info" and "append" are required. If either is absent, the call fails with "argument
     * error" and nothing is reported.
     */
    fun reportBatch(call: Payload<*>, result: ResultWrapper<*>) {
        val info = call.get<Map<String, String>>("info")
        val append = call.get<Boolean>("append")
        if (info == null || append == null) {
            result.error("argument error", "", null)
        } else {
            module.reportBatch(info, append)
            result.success(null)
        }

    }

    /**
     * The page id is read from the "type" argument. If it is missing, the call fails and no page
     * is started.
     */
    fun onPageStart(call: Payload<*>, result: ResultWrapper<*>) {
        val id = call.get<String>("type")
        if (id == null) {
            result.error("argument error", "", null)
        } else {
            module.onPageStart(id)
            result.success(null)
        }
    }

    fun onPageEnd(call: Payload<*>, result: ResultWrapper<*>) {
        val id = call.get<String>("type")
        if (id == null) {
            result.error("argument error", "", null)
        } else {
            module.onPageEnd(id)
            result.success(null)
        }
    }

    /**
     * EventInfo defaults a missing eventId to "" and missing params to an empty map, so the
     * reporter always gets non-null arguments.
     */
    fun onEvent(call: Payload<EventInfo>, result: ResultWrapper<*>) {
        module.onEvent(call.value.getEventId(), call.value.getParams())
        result.success(null)
    }

    fun onErrorWithParams(call: Payload<EventInfo>, result: ResultWrapper<*>) {
        module.onErrorWithParams(call.value.getEventId(), call.value.getParams())
        result.success(null)
    }

    /**
     * A missing "pageId" is reported as an empty string rather than failing the call.
     */
    fun onError(call: Payload<Map<String, String>>, result: ResultWrapper<*>) {
        module.onError(call.value["pageId"] ?: "")
        result.success(null)
    }

    fun flush(call: Payload<*>, result: ResultWrapper<*>) {
        module.flush()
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
