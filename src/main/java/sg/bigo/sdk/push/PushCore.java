/*
 * Singleton that keeps the host's PushProvider and a flag for whether any push channel was
 * enabled. initialize configures PushSdk's logger, reporter and process setup, then binds the
 * result callback in PushRegistrar. In the UI process it also registers TokenFacade with the stats
 * reporter and installs the sync delegate. addFcmChannel requires the app context from initialize.
 * onProtoConnect queues an upload of pending tokens on the thread pool.
 */
package sg.bigo.sdk.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import sg.bigo.sdk.push.callback.CallbackRegistry;
import sg.bigo.sdk.push.callback.MessageCallbackRegistry;
import sg.bigo.sdk.push.fcm.FcmPush;
import sg.bigo.sdk.push.message.ResultCallback;
import sg.bigo.sdk.push.token.TokenFacade;
import sg.bigo.sdk.push.token.TokenSyncDelegate;
import sg.bigo.sdk.push.upstream.PushListener;
import sg.bigo.sdk.push.util.ThreadPool;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PushCore {
    private static PushCore instance = new PushCore();

    private PushProvider provider;
    /**
     * Accumulated with OR across addFcmChannel calls, so once one call succeeds it stays true. For
     * example, true followed by false still leaves true.
     */
    private boolean gcmSupported;

    private PushCore() {
    }

    public static PushCore getInstance() {
        return instance;
    }

    @WorkerThread
    void checkSupport() {
        PushRegistrar.getInstance().scheduleRegister();
        if (!gcmSupported) {
            PushSdk.logError("bigo-push", "GCM/MiPush/HwPush are all not supported.");
        }
    }

    MessageCallbackRegistry getCallbackHub() {
        return PushRegistrar.getInstance().getStatusHolder();
    }

    void initialize(@NonNull Context context, LogSink logger, EventListener reporter,
                    @NonNull PushProvider provider,
                    ResultCallback resultCallback, TokenSyncDelegate tokenSyncDelegate,
                    CallbackRegistry dispatcher, PushListener uplink) {
        // PushSdk.init below receives the stored application context, not this argument, so an
        // earlier context stays in effect.
        if (PushSdk.getAppContext() == null) {
            PushSdk.setAppContext(context.getApplicationContext());
        }
        PushSdk.setLogger(logger);
        PushSdk.setReporter(reporter);
        // PushUtils reads this provider for uids and handlers, and it stays null until this method
        // runs.
        this.provider = provider;
        // The stats reporter and sync delegate are registered only in the UI process. A null
        // tokenSyncDelegate leaves the current one in place.
        PushSdk.init(PushSdk.getAppContext(), false, false, dispatcher, uplink);
        PushRegistrar.getInstance().bindListeners(resultCallback);
        if (PushSdk.isUiProcess()) {
            PushSdk.getStatsReporter().addCallback(TokenFacade.getInstance());
            if (tokenSyncDelegate != null) {
                TokenFacade.getInstance().setSyncDelegate(tokenSyncDelegate);
            }
        }
    }

    PushCore addFcmChannel(String senderId) {
        if (PushSdk.getAppContext() == null) {
            // Without a prior initialize there is no app context to enable FCM with, so this fails
            // fast instead.
            throw new IllegalStateException("please call init first!");
        }
        gcmSupported |= FcmPush.enableFcmPush(PushSdk.getAppContext(), true, senderId);
        return this;
    }

    void onProtoConnect(Context context) {
        if (PushSdk.getAppContext() == null) {
            // If the context is null and none is stored, the context stays unset, but the token
            // upload is still queued.
            if (context != null) {
                PushSdk.setAppContext(context.getApplicationContext());
            }
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                PushSdk.logDebug("bigo-push", "onProtoConnect");
                TokenFacade.getInstance().uploadPendingTokens();
            }
        });
    }

    public PushProvider getProvider() {
        return provider;
    }
}
