/*
 * Sends analytics events through StatisSdk. Each entry point copies the caller's map, passes the
 * copy through addCommonParams, mirrors the caller's fields to the debug tool through logEvent,
 * and hands the copy to the SDK.
 */
package sg.bigo.stalar.statistics

import sg.bigo.common.MainThreadUtils
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.SupportToolEvent

public object StatReporter {
    public fun reportEvent(eventId: String, events: Map<String, String>) {
        val report = HashMap<String, String>(events)
        addCommonParams(report)
        // Logs the caller's map, not the copy, so the debug tool sees the event without the common
        // params.
        logEvent(eventId, events)
        StatisSdk.getInstance().reportEventNoDefer(eventId, report)
    }

    /**
     * Works like reportEvent, except that it calls StatisSdk.reportEvent instead of
     * reportEventNoDefer.
     */
    public fun reportImmediate(eventId: String, events: Map<String, String>) {
        val report = HashMap<String, String>(events)
        addCommonParams(report)
        logEvent(eventId, events)
        StatisSdk.getInstance().reportEvent(eventId, report)
    }

    public fun reportEventList(eventId: String, eventList: List<Map<String, String>>) {
        // The copying and the single batched report run later on a background thread, so the
        // caller must not change eventList or its maps afterwards.
        AppExecutors.get().execute(TaskType.BACKGROUND, Runnable {
            val reportList = ArrayList<Map<String, String>>(eventList.size)
            eventList.forEach { map ->
                val report = HashMap<String, String>(map)
                addCommonParams(report)
                reportList.add(report)
                logEvent(eventId, map)
            }
            StatisSdk.getInstance().reportEventList(eventId, reportList)
        })

    }

    public fun logEvent(eventId: String, events: Map<String, String>) {
        // Runs only when debug is enabled. The map is copied before being posted to the UI thread,
        // where the debug tool bridge receives it.
        if (DeviceInfo.debugEnabled) {
            MainThreadUtils.runOnUiThread(Runnable {
                BridgeRegistry.getDebugToolBridge().getSupportToolLog(SupportToolEvent(eventId, HashMap(events),
                    true), null)
            })
        }
    }

    private fun addCommonParams(map: HashMap<String, String>) {

    }
}
