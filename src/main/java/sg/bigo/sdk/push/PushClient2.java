/*
 * Public singleton entry point to the push SDK, and each setter returns this so calls can be
 * chained. init stores the application context and hands PushCore the PushManagerProxy as result
 * callback and its RemoteTokenService as token sync delegate. enableFcm needs init to have set the
 * context first, or PushCore throws. connect signals that the upper protocol link is up, and
 * onBinderConnected passes a remote binder to the proxy's IPC token service.
 */
package sg.bigo.sdk.push;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import sg.bigo.sdk.push.callback.MessageCallbackRegistry;
import sg.bigo.sdk.push.ipc.RemoteTokenService;

public class PushClient2 {
    private static PushClient2 instance = new PushClient2();

    private PushClient2() {
    }

    public static PushClient2 getInstance() {
        return instance;
    }

    @WorkerThread
    public void runWorkerCheck() {
        PushCore.getInstance().checkSupport();
    }

    public PushClient2 init(@NonNull Context context, LogSink logger, EventListener listener, PushProvider provider) {
        // The application context is stored only when none is set yet, so the first caller's
        // context wins.
        if (PushSdk.getAppContext() == null) {
            PushSdk.setAppContext(context.getApplicationContext());
        }
        // 初始化Push SDK
        PushCore core = PushCore.getInstance();
        PushManagerProxy tokenManager = PushManagerProxy.getInstance();
        tokenManager.asCallback();
        core.initialize(context,
                logger, listener,
                provider,
                tokenManager,
                PushManagerProxy.getInstance().getTokenManager(), null, null);
        return this;
    }

    public PushClient2 enableFcm(String senderId) {
        PushCore core = PushCore.getInstance();
        core.addFcmChannel(senderId);
        return this;
    }

    /**
     * 表示上层协议链接成功
     * @param context 上下文
     */
    public void connect(Context context) {
        PushCore core = PushCore.getInstance();
        core.onProtoConnect(context);
    }

    public void onBinderConnected(IBinder binder) {
        // asInterface turns the raw IBinder into a PushBinder. setRemote then attaches it to the
        // same RemoteTokenService that init passed to PushCore as the token sync delegate.
        PushBinder binderImpl = PushBinder.PushBinderStub.asInterface(binder);
        PushManagerProxy tokenManager = PushManagerProxy.getInstance();
        RemoteTokenService ipcManager = tokenManager.getIpcManager();
        ipcManager.setRemote(binderImpl);
    }

    public MessageCallbackRegistry getCallbackHub() {
        return PushCore.getInstance().getCallbackHub();
    }
}
