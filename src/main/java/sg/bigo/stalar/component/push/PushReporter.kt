/*
 * Builds stat events for one PushItem at each stage: receive, picture download, show, ignore,
 * click and error. Each report sets its action code and stage fields, then send adds the fields
 * shared by every event and posts the map at once under one event id. reportError differs: it
 * skips the shared fields and puts the error code in the action field.
 */
package sg.bigo.stalar.component.push

import sg.bigo.stalar.lifecycle.AppLifecycleManager
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.PhoneStateMonitor
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.Utils

class PushReporter(private val pushItem: PushItem) {

    companion object

    fun reportReceive() {
        val param = mutableMapOf<String, String>()
        param["action"] = PushAction.RECEIVE.action.toString()
        // These flags use "0" for permitted or foreground and "1" otherwise, here and in
        // reportShow and reportClick.
        param["notification_permission"] = if (pushItem.isNotificationPermitted()) "0" else "1"
        param["active"] = if (AppLifecycleManager.isForeground) "0" else "1"
        send(pushItem, param)
    }

    fun reportPicDownload() {
        val param = mutableMapOf<String, String>()
        param["action"] = PushAction.PIC_DOWNLOAD.action.toString()
        param["show_type"] = pushItem.showType.code.toString()
        param["notification_channel"] = pushItem.channel.channel
        send(pushItem, param)
    }

    fun reportShow(requestCode: Int, notifyId: Int) {
        val param = mutableMapOf<String, String>()
        param["action"] = PushAction.SHOW.action.toString()
        param["active"] = if (AppLifecycleManager.isForeground) "0" else "1"
        // Sends the numeric status, so an untouched item reports -2 (NOT_START).
        param["pic_download"] = pushItem.picDownload.status.toString()
        param["show_type"] = pushItem.showType.code.toString()
        param["notification_channel"] = pushItem.channel.channel
        param["request_id"] = requestCode.toString()
        param["notification_id"] = notifyId.toString()
        SLog.warn(
            "acme-push",
            "show -> requestCode: $requestCode, notifyId: $notifyId, ${PhoneStateMonitor.describeState()}"
        )
        send(pushItem, param)
    }

    fun reportIgnored(reason: IgnoreReason) {
        val param = mutableMapOf<String, String>()
        param["action"] = PushAction.IGNORE.action.toString()
        param["ignore_reason"] = reason.comment
        // A null payload is sent as an empty string.
        param["payload"] = pushItem.payload ?: ""
        send(pushItem, param)
    }

    fun reportClick() {
        val param = mutableMapOf<String, String>()
        param["action"] = PushAction.CLICK.action.toString()
        param["active"] = if (AppLifecycleManager.isForeground) "0" else "1"
        send(pushItem, param)
    }

    fun reportError(error: PushError?) {
        // A null error sends nothing.
        error?.let {
            val param = mutableMapOf<String, String>()
            param["action"] = it.code.toString()
            param["payload"] = pushItem.payload ?: ""
            // Here channel is the item type, as in fillCommonFields.
            param["channel"] = pushItem.type.toString()
            StatReporter.reportImmediate("01107001", param)
        }
    }

    private fun fillCommonFields(item: PushItem, param: MutableMap<String, String>) {
        param["push_task_id"] = item.pushInfo.taskId
        param["pass_through"] = item.pushInfo.passThrough
        // channel carries the push type; the notification channel goes in notification_channel.
        param["channel"] = item.type.toString()
        param["scene"] = "push_sys"
        param["url_link"] = item.pushInfo.deeplink
        param["push_id"] = item.pushInfo.pushId.toString()
        param["content_id"] = item.pushInfo.contentId.toString()
        param["push_seq_id"] = item.pushInfo.seqId
        param["show_net"] = Utils.getNetworkType()
        param["phone_state"] = PhoneStateMonitor.describeState()
        param["show_title"] = item.pushInfo.showTitle.toString()
        param["min_version"] = item.pushInfo.minVersion.toString()
        param["max_version"] = item.pushInfo.maxVersion.toString()
    }

    private fun send(item: PushItem, param: MutableMap<String, String>) {
        // Common fields are written after the caller's fields, so the common value wins if a
        // caller sets the same key.
        fillCommonFields(item, param)
        StatReporter.reportImmediate(
            "01107001",
            param
        )
    }

}
