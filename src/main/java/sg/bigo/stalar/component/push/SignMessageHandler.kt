package sg.bigo.stalar.component.push

import sg.bigo.sdk.push.UidWrapper
import sg.bigo.sdk.push.callback.MessageCallback
import sg.bigo.sdk.push.callback.PushMessage
import sg.bigo.stalar.util.LogUploader
import sg.bigo.stalar.util.ResourcePool
import sg.bigo.stalar.util.SLog

/**
 * 后台发的控制消息,去执行本地一些操作
 * 比如网络检测，xlog上报等
 */
object SignMessageHandler: MessageCallback {

    /**
     * The control code is the sign message type, which the SDK puts in the event's subType: 2 uploads logs and 4 runs a net diagnose; other codes
     * are only logged.
     */
    override fun onMessage(uid: UidWrapper?, msg: PushMessage) {
        SLog.warn("acme-push", "Biz: onReceiveMessage sign, uid=$uid, msg=$msg")
        val control = msg.subType
        if (2 == control) { // upload xlog
            SLog.warn("acme-push", "receive signCmd ui process: upload xlog")
            LogUploader.upload(ResourcePool.create())
        } else if (4 == control) {
            SLog.warn("acme-push", "receive signCmd : execute net diagnose")
            runNetDiagnose()
        }
    }

    private fun runNetDiagnose() {
    }

}
