package sg.bigo.stalar.component.push

import android.content.Context
import android.os.RemoteException
import sg.bigo.bigowebsocket.linkdwrapper.x_2
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.sdk.push.BigoLinkdPushSDK
import sg.bigo.sdk.push.WSProtoPushService
import sg.bigo.sdk.push.token.w_2
import sg.bigo.stalar.R
import sg.bigo.stalar.util.SLog

object PushManager {

    private fun scheduleAsyncInit() {
        // Queued on the WORK executor, after init has registered the handlers.
        AppExecutors.get().execute(TaskType.WORK, Runnable {
            // This fallback is kept when reading gcm_defaultSenderId throws.
            var senderId = "<GCM_SENDER_ID>"
            try {
                senderId = sg.bigo.common.z.y().getString(R.string.gcm_defaultSenderId)
            } catch (e: Exception) {
                // keep the default sender id
            }
            SLog.warn("acme-push", "Biz: initAsync")
            val pushService = BigoLinkdPushSDK.getInstance()
            pushService.z(senderId)
            pushService.y()
        })
    }

    /**
     * 与 linkd 连接成功的回调
     * 放在非 UI 线程
     */
    fun onProtoConnected() {
        SLog.warn("acme-push", "Biz: onProtoConnected")
        // Posted to a background executor so the caller's thread is not blocked.
        AppExecutors.get().execute(TaskType.BACKGROUND, Runnable {
            BigoLinkdPushSDK.getInstance().z(sg.bigo.common.z.y())
        })
    }

    fun init(context: Context) {
        SLog.warn("acme-push", "Biz: init Sync")
        // The SDK is set up before the handlers are registered and before async init is queued.
        BigoLinkdPushSDK.getInstance().z(
            context,
            PushNetworkProbe(),
            StatsEventReporter(),
            PushContextImpl.getInstance()
        )
        // Message type 0 goes to PushReceiver and type 1 to SignMessageHandler.
        BigoLinkdPushSDK.getInstance().z().z(0, PushReceiver)
        BigoLinkdPushSDK.getInstance().z().z(1, SignMessageHandler)

        scheduleAsyncInit()
    }

    fun initPushService(context: Context, linkUser: x_2) {
        SLog.warn("acme-push", "Biz: initPushService")
        // Uses the same PushContextImpl singleton as init, so both share the handlers and uid
        // sources.
        WSProtoPushService.getInstance().z(context, linkUser, PushContextImpl.getInstance())

        // bind pushService to client
        try {
            val pushBinder = WSProtoPushService.getInstance()
            pushBinder.i()
            if (pushBinder != null) {
                BigoLinkdPushSDK.getInstance().z(pushBinder)
            } else {
                SLog.assertLog("acme-push", "initPushService, binder is null, pushBinder=$pushBinder")
            }
        } catch (e: RemoteException) {
            // A RemoteException while binding is logged, not rethrown.
            SLog.assertLog("acme-push", "initPushService remote exception.", e)
        }
    }

    fun onLogout() {
        SLog.warn("acme-push", "Biz: onLogout")
        w_2.v().z()
    }

}
