/*
 * Wraps one incoming push payload and its type, builds PushItem2 from the payload, and carries a
 * fixed show type and channel. isValid drops pushes meant for another logged-in account or outside
 * the app version range, reporting each drop through the item's own PushReporter, and toMessage
 * turns the item into a PushClickReq. The notification permission check runs on the first
 * isNotificationPermitted call, and its result is cached for later calls.
 */
package sg.bigo.stalar.component.push

import android.text.TextUtils
import sg.bigo.stalar.bridge2.PushClickReq
import sg.bigo.stalar.bridge2.PushInfo
import sg.bigo.stalar.getAccountId
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.util.SLog

class PushItem(val payload: String?, val type: Int) {

    val pushInfo = PushItem2(payload)

    val showType: ShowType = ShowType.SHOW_NOTIFICATION_DEFAULT

    val channel = NotificationChannel.CHANNEL_EVENT

    private val notificationPermission by lazy { checkNotificationPermission() }

    /**
     * Not changed in this class; reportShow sends its status.
     */
    var picDownload: PicDownload = PicDownload.NOT_START

    val reporter: PushReporter = PushReporter(this)

    companion object

    // judge notification permission first
    private fun checkNotificationPermission() : Boolean {
        // Makes sure the channel exists before asking whether it is enabled.
        with(channel.channel) {
            NotificationHelper.ensureChannel(this)
            val status = NotificationHelper.getNotificationStatus(sg.bigo.common.AppContext.getContext())
            // 1 means notifications are enabled for the app
            return if (status == 1
                && NotificationHelper.isChannelEnabled(this)) {
                true
            } else {
                SLog.assertLog("acme-push", "notification permission deny, ${describe()}")
                false
            }
        }
    }

    fun describe(): String {
        return "type=$type, showType=$showType, channel=$channel, uid=${pushInfo.uid}, seqId=${pushInfo.seqId}"
    }

    override fun toString(): String {
        return "${describe()}, payload=$payload"
    }

    fun isValid() : Boolean {
        // When logged out (account id 0), any uid is accepted; otherwise the push uid must equal
        // the current account id string.
        if (getAccountIdAsLong() != 0L && !TextUtils.equals(getAccountId(), pushInfo.uid)) {
            reporter.reportIgnored(IgnoreReason.UID_CHANGED)
            return false
        }

        // A version bound of 0 or less means no bound; for example, minVersion 120 drops the push
        // on app version 119.
        if (pushInfo.minVersion > 0 && appVersionCode < pushInfo.minVersion) {
            reporter.reportIgnored(IgnoreReason.VERSION_CHECK)
            return false
        }

        if (pushInfo.maxVersion > 0 && appVersionCode > pushInfo.maxVersion) {
            reporter.reportIgnored(IgnoreReason.VERSION_CHECK)
            return false
        }

        return true
    }

    /**
     * pushId carries pushInfo.pushId, while pushChannel carries this item's type.
     */
    fun toMessage(): PushClickReq {
        return PushClickReq(PushInfo(
            extra = this.pushInfo.deeplink,
            msg = this.pushInfo.message,
            pushId = this.pushInfo.pushId.toLong(),
            pushType = this.type.toLong(),
            sound = this.pushInfo.sound,
            title = this.pushInfo.title,
            reserved = this.pushInfo.toRecord(),
            channel = this.channel.channel
        ))
    }

    fun isNotificationPermitted(): Boolean {
        return this.notificationPermission
    }

}
