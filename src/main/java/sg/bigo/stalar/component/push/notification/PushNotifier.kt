/*
 * Shows a system notification for a PushItem after trying to fetch its image. show checks
 * notification permission, then loadPicture tries the remote image and falls back to a bundled
 * default icon. Either way the callback builds and posts the notification and releases the
 * releaser. Along the way picDownload is updated and later written into the tap intent, and the
 * reporter is told about download, show and error outcomes.
 */
package sg.bigo.stalar.component.push.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import sg.bigo.common.AppContext
import sg.bigo.stalar.DeeplinkActivity
import sg.bigo.stalar.R
import sg.bigo.stalar.component.push.PicDownload
import sg.bigo.stalar.component.push.PushError
import sg.bigo.stalar.component.push.PushItem
import sg.bigo.stalar.util.Releasable
import sg.bigo.stalar.util.SLog

class PushNotifier(private val pushItem: PushItem) : Notifier {

    companion object {
        // request code of the most recently created content intent
        private var requestCode = 0
    }

    override fun show(releaser: Releasable?) {
        if (!pushItem.isNotificationPermitted()) {
            pushItem.reporter.reportError(PushError.ERROR_NOTIFICATION_PERMISSION_NOT_OPEN)
            releaser?.release()
            return
        }

        // Set before loading, so picDownload has moved on to SUCCESS, FAIL or NO_PIC by the time
        // the content intent is built.
        pushItem.picDownload = PicDownload.DOWNLOADING
        loadPicture(
            pushItem.pushInfo.imageUrl,
            object : PushIconLoader.IconCallback {
                // Also runs when the fallback default icon loads, so reportPicDownload is reached
                // after a failed or absent remote image too; picDownload holds the actual outcome.
                override fun onSuccess(image: Bitmap) {
                    pushItem.reporter.reportPicDownload()
                    showNotification(image)
                    releaser?.release()
                }

                override fun onFailure() {
                    pushItem.reporter.reportError(PushError.ERROR_PIC_DOWNLOAD)
                    showNotification(null)
                    releaser?.release()
                }
            }
        )
    }

    private fun showNotification(image: Bitmap?) {
        val notification = buildNotification(image)
        if (notification != null) {
            // Each call gets a new id from the current time, so separate pushes stack instead of
            // replacing one another.
            val id = generateId(pushItem.payload)
            NotificationManagerCompat.from(AppContext.getContext())
                .notify(id, notification)
            pushItem.reporter.reportShow(requestCode, id)
            SLog.warn("bigo-push", "Biz: onReceive, show, ${pushItem}")
        } else {
            SLog.assertLog("bigo-push", "Biz: onReceive, show error, ${pushItem}")
            pushItem.reporter.reportError(PushError.ERROR_SHOW_ERROR)
        }
    }

    private fun buildNotification(image: Bitmap?): Notification? {
        return try {
            val builder = NotificationCompat.Builder(AppContext.getContext(), pushItem.channel.channel)
                .apply {
                    setSmallIcon(R.drawable.notification_icon)
                    // The push message serves as both the title and the expanded text; the push
                    // title, when shown, goes into the smaller content text line.
                    setContentTitle(pushItem.pushInfo.message)
                    val style = NotificationCompat.BigTextStyle()
                    style.bigText(pushItem.pushInfo.message)
                    setStyle(style)
                    setContentIntent(createContentIntent())
                    setAutoCancel(true)
                    priority = NotificationCompat.PRIORITY_MAX
                    val title = pushItem.pushInfo.title
                    if (!title.isBlank() && pushItem.pushInfo.showTitle) {
                        setContentText(title)
                    }
                    // A recycled bitmap cannot be drawn, so it is skipped and the notification
                    // shows without a large icon.
                    if (image != null && !image.isRecycled) {
                        setLargeIcon(image)
                    }
                }
            builder.build()
        } catch (e: Exception) {
            SLog.assertLog("bigo-push", "build notification error")
            null
        }
    }

    private fun createContentIntent(): PendingIntent {
        val intent = Intent(AppContext.getContext(), DeeplinkActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("push_from", 1)
            putExtra("push_payload", pushItem.payload)
            putExtra("push_type", pushItem.type)
            // picDownload is read at build time, so this extra carries the final status set by
            // loadPicture.
            putExtra("push_pic_download", pushItem.picDownload.status)
            putExtra("push_show_type", pushItem.showType.code)
        }
        // Mixing in the current time gives each notification its own request code. PendingIntent
        // matching then never treats two pushes as the same intent, so FLAG_UPDATE_CURRENT cannot
        // overwrite another push's extras. FLAG_ONE_SHOT lets each intent fire only once.
        requestCode = (pushItem.payload + System.currentTimeMillis()).hashCode()
        return PendingIntent.getActivity(
            AppContext.getContext(),
            requestCode,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun generateId(payload: String?): Int {
        // Kotlin's nullable String plus turns a null payload into "null", so a hash is still
        // produced; payload "abc" at time 1000 hashes "abc1000".
        return (payload + System.currentTimeMillis()).hashCode()
    }

    private fun loadPicture(url: String?, callback: PushIconLoader.IconCallback, isFallback: Boolean = false) {
        // url is non-null once the isEmpty check passes. isFallback prevents a second remote
        // attempt after a failure.
        if (!isFallback && !TextUtils.isEmpty(url)) {
            PushIconLoader.loadImageIcon(
                url!!,
                object : PushIconLoader.IconCallback {
                    override fun onSuccess(image: Bitmap) {
                        pushItem.picDownload = PicDownload.SUCCESS
                        callback.onSuccess(image)
                    }

                    override fun onFailure() {
                        pushItem.picDownload = PicDownload.FAIL
                        SLog.assertLog("bigo-push", "fallback to default push icon")
                        loadPicture(null, callback, true)
                    }
                }
            )
        } else {
            // On fallback, picDownload keeps FAIL instead of being overwritten with NO_PIC.
            if (!isFallback) {
                pushItem.picDownload = PicDownload.NO_PIC
            }
            PushIconLoader.loadResourceIcon(R.drawable.notification_default_image, callback)
        }
    }
}
