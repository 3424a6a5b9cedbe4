/*
 * Shows a status notification with the current uid and connection state, on non-release builds
 * only. The object's initializer creates the quiet "debug" channel on Android O and later, once,
 * on first access. showDebugNotification remembers the last uid and connected flag it posted, so
 * it can skip repeats.
 */
package sg.bigo.stalar.websocket

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import sg.bigo.common.AppContext
import sg.bigo.stalar.R
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.location.LocationUtils

object DebugNotifier {

    /**
     * These start as -1 and false, so the first call with any real uid always posts.
     */
    private var uid = -1L
    private var isConnected = false

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isReleaseBuild) {

                // The channel is created at default importance and then lowered to low, with
                // badge, lights, vibration and sound all turned off.
                val notificationChannel = NotificationChannel("debug", "Info", NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // 显示标志
                notificationChannel.setShowBadge(false)
                notificationChannel.enableLights(false)
                notificationChannel.enableVibration(false)
                notificationChannel.setSound(null, null)
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW)
                // Register the channel with the system.
                val notificationManager = AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }

    fun showDebugNotification(uid: Long, connected: Boolean) {
        if (isReleaseBuild) {
            // only debug show
            return
        }
        // Example: (42, true) posts, a second (42, true) is skipped, and (42, false) posts again.
        if (this.uid != uid || isConnected != connected) {
            SLog.debug("NotifyDebug", "debugProvider uid:$uid countryCode:${LocationUtils.getLocationCountryCode(AppContext.getContext()) ?: ""}")
            val context = AppContext.getContext()
            this.uid = uid
            this.isConnected = connected
            val content = "uid:$uid;connected:$connected"
            val builder = NotificationCompat.Builder(context, "debug")
            builder.setAutoCancel(true)
            builder.setWhen(System.currentTimeMillis())
            builder.setSmallIcon(android.R.drawable.stat_notify_sync)
            builder.setContentTitle("Stalar debug")
            builder.setContentText(content)
            builder.setTicker(content)
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            // A fixed id is used, so each post replaces the previous notification instead of
            // stacking a new one.
            notificationManagerCompat.notify(R.string.app_name, builder.build())
        }
    }
}
