/*
 * Wires the app into the push SDK. init gives PushClient2 the log sink, the event listener and
 * PushContextImpl, registers PushReceiver and SignMessageHandler as callbacks 0 and 1, then queues
 * FCM setup on a worker thread. initPushService starts PushClient on the given connection and
 * passes its binder to PushClient2, onProtoConnected tells PushClient2 to connect once that link
 * is up, and onLogout clears the uploaded tokens.
 */
package sg.bigo.stalar.component.push

import android.content.Context
import android.os.RemoteException
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.common.AppContext
import sg.bigo.sdk.push.PushClient
import sg.bigo.sdk.push.PushClient2
import sg.bigo.sdk.push.token.TokenFacade
import sg.bigo.stalar.R
import sg.bigo.stalar.util.SLog

object PushManager {

    private fun scheduleAsyncInit() {
        AppExecutors.get().execute(TaskType.WORK, Runnable {
            // Used as the sender id when the string resource lookup throws.
            var senderId = "<GCM_SENDER_ID>"
            try {
                senderId = AppContext.getContext().getString(R.string.gcm_defaultSenderId)
            } catch (e: Exception) {
                // keep the default sender id
            }
            SLog.warn("acme-push", "Biz: initAsync")
            val pushService = PushClient2.getInstance()
            // FCM is enabled before runWorkerCheck, and both run off the calling thread.
            pushService.enableFcm(senderId)
            pushService.runWorkerCheck()
        })
    }

    /**
     * 与 linkd 连接成功的回调
     * 放在非 UI 线程
     */
    fun onProtoConnected() {
        SLog.warn("acme-push", "Biz: onProtoConnected")
        // The connect call is queued on a background executor instead of running on the caller's
        // thread.
        AppExecutors.get().execute(TaskType.BACKGROUND, Runnable {
            PushClient2.getInstance().connect(AppContext.getContext())
        })
    }

    fun init(context: Context) {
        SLog.warn("acme-push", "Biz: init Sync")
        PushClient2.getInstance().init(
            context,
            PushNetworkProbe(),
            StatsEventReporter(),
            PushContextImpl.getInstance()
        )
        PushClient2.getInstance().getCallbackHub().registerCallback(0, PushReceiver)
        PushClient2.getInstance().getCallbackHub().registerCallback(1, SignMessageHandler)

        scheduleAsyncInit()
    }

    fun initPushService(context: Context, linkdConnection: LinkdConnection) {
        SLog.warn("acme-push", "Biz: initPushService")
        PushClient.getInstance().init(context, linkdConnection, PushContextImpl.getInstance())

        // bind pushService to client
        try {
            val pushBinder = PushClient.getInstance().getBinder()
            // A null binder or a RemoteException is only logged, and PushClient2 is then left
            // without a binder.
            if (pushBinder != null) {
                PushClient2.getInstance().onBinderConnected(pushBinder)
            } else {
                SLog.assertLog("acme-push", "initPushService, binder is null, pushBinder=$pushBinder")
            }
        } catch (e: RemoteException) {
            SLog.assertLog("acme-push", "initPushService remote exception.", e)
        }
    }

    fun onLogout() {
        SLog.warn("acme-push", "Biz: onLogout")
        TokenFacade.getInstance().clearUploadTokens()
    }

}
