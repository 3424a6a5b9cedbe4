/*
 * Maps a PushItem's showType to a Notifier. The when has no else branch, so a new ShowType value
 * needs its own branch here to compile.
 */
package sg.bigo.stalar.component.push.notification

import sg.bigo.stalar.component.push.PushItem
import sg.bigo.stalar.component.push.ShowType

object NotificationFactory {
    fun createNotifier(pushItem: PushItem): Notifier {
        return when (pushItem.showType) {
            ShowType.SHOW_NOTIFICATION_DEFAULT -> PushNotifier(pushItem)
        }
    }
}
