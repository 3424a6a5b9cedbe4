/*
 * Receives push callbacks from the push SDK, turns each payload into a PushItem and hands valid
 * ones to a notifier. Single messages and collections both go through handleItem with a fresh
 * releaser from ResourcePool.create(). Whichever step ends the processing releases it: handleItem
 * on each early exit, the catch blocks when construction or handling throws, and otherwise the
 * notifier after showing. Messages with a null uid are dropped before any releaser is created.
 */
package sg.bigo.stalar.component.push

import sg.bigo.sdk.push.UidWrapper
import sg.bigo.sdk.push.callback.ExtendedMessageCallback
import sg.bigo.sdk.push.callback.FinishMessage
import sg.bigo.sdk.push.callback.MessageCollection
import sg.bigo.sdk.push.callback.PushMessage
import sg.bigo.stalar.component.push.notification.NotificationFactory
import sg.bigo.stalar.util.Releasable
import sg.bigo.stalar.util.ResourcePool
import sg.bigo.stalar.util.SLog

object PushReceiver : ExtendedMessageCallback {
    override fun onCollection(
        uid: UidWrapper?,
        msgList: MessageCollection
    ) {
        SLog.warn("bigo-push", "Biz: onReceiveMessageCollection, uid=${uid}, msg=${msgList}")
        if (uid == null) {
            return
        }

        val pushType = msgList.pushType
        val contentList = msgList.payloads
        // Each payload gets its own releaser and try block, so one bad payload is logged and
        // released without stopping the rest of the list.
        for (content in contentList) {
            val releaser = ResourcePool.create()
            try {
                val pushItem = PushItem(content, pushType)
                handleItem(pushItem, releaser)
            } catch (e: Exception) {
                SLog.assertLog("bigo-push", "onReceiveMessageCollection fail. ${content}", e)
                releaser?.release()
            }
        }
    }

    override fun onFinish(
        uid: UidWrapper?,
        finishMsg: FinishMessage
    ) {
        // Finish messages are only logged.
        SLog.warn("bigo-push", "Biz: onReceiveFinishMessage ignore, uid=${uid}, msg=$finishMsg")
    }

    override fun onMessage(uid: UidWrapper?, msg: PushMessage) {
        SLog.warn("bigo-push", "Biz: onReceiveMessage data, uid=${uid}, msg=$msg")
        if (uid == null) {
            return
        }

        val releaser = ResourcePool.create()
        try {
            val pushItem = PushItem(msg.content, msg.pushType)
            handleItem(pushItem, releaser)
        } catch (e: Exception) {
            SLog.assertLog("bigo-push", "onReceiveMessage fail.", e)
            releaser?.release()
        }
    }

    /**
     * Malformed push data is reported as ERROR_DATA_INVALID before any receive report. An item
     * that passes that check is counted as received even if item.isValid() then drops it, and no
     * error is reported for that drop.
     */
    private fun handleItem(item: PushItem, releaser: Releasable?) {
        if (!item.pushInfo.isValid()) {
            SLog.assertLog("bigo-push", "Biz: onReceive, push data not valid, $item")
            item.reporter.reportError(PushError.ERROR_DATA_INVALID)
            releaser?.release()
            return
        }
        SLog.warn("bigo-push", "Biz: onReceive, ${item.describe()}")
        item.reporter.reportReceive()

        if (!item.isValid()) {
            SLog.assertLog("bigo-push", "Biz: onReceive, push ignore, $item")
            releaser?.release()
            return
        }

        // From here the notifier holds the releaser and releases it once the notification attempt
        // completes.
        val notifier = NotificationFactory.createNotifier(item)
        notifier.show(releaser)
    }
}
