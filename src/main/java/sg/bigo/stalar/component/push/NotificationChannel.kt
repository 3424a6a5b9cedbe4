/*
 * Channel strings PushItem posts under and PushReporter reports as notification_channel.
 */
package sg.bigo.stalar.component.push

enum class NotificationChannel(val channel: String) {
    CHANNEL_EVENT("event")
}
