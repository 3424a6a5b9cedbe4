package sg.bigo.stalar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import sg.bigo.stalar.bridge2.PushClickBridge
import sg.bigo.stalar.component.push.PushItem

/**
 * The tap target of a push notification (PushNotifier's content intent).
 * A tap from a push rebuilds the item from the intent, reports the click,
 * hands the click to the Flutter side and opens the app.
 */
class DeeplinkActivity : Activity() {

    private object PushClick : PushClickBridge()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getIntExtra("push_from", 0) == 1) {
            val item = PushItem(intent.getStringExtra("push_payload"), intent.getIntExtra("push_type", 0))
            item.reporter.reportClick()
            PushClick.sendPushClick(item.toMessage(), null)
        }
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }
}
