/*
 * Singleton that registers the device with each enabled push channel on a background thread,
 * retries token fetching and numbers receive reports. scheduleRegister queues registration one
 * second ahead, and the queued task registers only in the UI process. bindListeners hooks the
 * shared PushDownstreamManager into PushSdk's registries, and a type 1/1 message there triggers
 * retryGetToken. Retries and report numbering both work on the "bigosdk_push" SharedPreferences
 * file: a retry clears it except for the report sequence and uid, and nextReportSeq counts per
 * uid.
 */
package sg.bigo.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import sg.bigo.sdk.push.callback.CallbackKey;
import sg.bigo.sdk.push.callback.MessageCallback;
import sg.bigo.sdk.push.callback.MessageCallbackRegistry;
import sg.bigo.sdk.push.callback.PushDownstreamManager;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.message.ResultCallback;
import sg.bigo.sdk.push.util.ThreadPool;

public class PushRegistrar {
    private static PushRegistrar instance = new PushRegistrar();
    /**
     * isUiProcess throws if PushSdk has no app context yet, so this task must not run before
     * setAppContext or init.
     */
    private Runnable registerTask = new Runnable() {
        @Override
        public void run() {
            if (PushSdk.isUiProcess()) {
                PushRegistrar.this.registerPushChannels();
            } else {
                PushSdk.logInfo("bigo-push", "push register, is not ui process, do nth.");
            }
        }
    };
    /**
     * Incremented only when retryTokenTask runs and never reset in this class; once it reaches 10,
     * retryGetToken stops scheduling.
     */
    private int retryCount = 0;
    private Runnable retryTokenTask = new Runnable() {
        @Override
        public void run() {
            PushRegistrar.this.retryCount++;
            // Clears the preference state before running every enabled channel's registration
            // again.
            PushRegistrar.this.resetReportState();
            PushRegistrar.this.registerPushChannels();
        }
    };
    /**
     * One manager object acts as registry callback, message listener and status holder across
     * bindListeners, scheduleRegister and getStatusHolder.
     */
    private PushDownstreamManager statusHolder = new PushDownstreamManager();

    @WorkerThread
    private void registerPushChannels() {
        SystemClock.elapsedRealtime();
        // Channels are checked in a fixed order (FCM, Mi, Huawei, Oppo, Vivo), and each check is
        // independent, so several channels may register in one pass.
        if (PushChannelConfig.isFcmEnabled(PushSdk.getAppContext())) {
            PushSdk.logInfo("bigo-push", "push register FCM push");
            PushChannelConfig.registerFcm(PushSdk.getAppContext());
        }
        if (PushChannelConfig.isMiEnabled()) {
            MiPushHelper.register(PushSdk.getAppContext());
            PushSdk.logInfo("bigo-push", "push register Mi push");
        }
        if (PushChannelConfig.isHuaweiEnabled()) {
            TokenRequester.requestToken(PushSdk.getAppContext());
            PushSdk.logInfo("bigo-push", "push register Huawei push");
        }
        if (PushChannelConfig.isOppoEnabled()) {
            try {
                OppoPushHelper.register(PushSdk.getAppContext());
                PushSdk.logInfo("bigo-push", "push register Oppo push");
            } catch (Exception e) {
                PushSdk.logException("bigo-push", "register oppo push error.", e);
                PushChannelConfig.setOppoConfig(false, "", "");
            }
        }
        if (PushChannelConfig.isVivoEnabled()) {
            try {
                VivoPushDisabled.registerVivoPush(PushSdk.getAppContext());
                VivoPushDisabled.turnOnVivoPush(PushSdk.getAppContext());
                PushSdk.logInfo("bigo-push", "push register Vivo push");
            } catch (Exception e) {
                // Same as for Oppo: a failure disables Vivo for later passes.
                PushSdk.logException("bigo-push", "register vivo push error.", e);
                PushChannelConfig.setVivoEnabled(false);
            }
        }
    }

    public static PushRegistrar getInstance() {
        return instance;
    }

    // Clears the preferences but keeps the report sequence and the report uid.
    private void resetReportState() {
        SharedPreferences preferences = PushSdk.getAppContext().getSharedPreferences("bigosdk_push", Context.MODE_PRIVATE);
        // The values to keep are read before the clear, since they are gone once the cleared
        // editor is applied.
        int seq = preferences.getInt("report_receive_push_seq", 0);
        UidWrapper uidWrapper = UidWrapper.fromSP(preferences, "report_uid");
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.putInt("report_receive_push_seq", seq);
        editor.apply();
        // The uid is saved only after the clear has been applied, so it is not erased along with
        // the rest.
        uidWrapper.saveToSP(preferences, "report_uid");
    }

    public void retryGetToken() {
        // Once 10 retries have run, requests are refused; each accepted request runs the retry
        // 3000 ms later on ThreadPool.
        if (this.retryCount >= 10) {
            PushSdk.logError("bigo-push", "re get token times over 10.");
        } else {
            ThreadPool.schedule(this.retryTokenTask, 3000L);
        }
    }

    void scheduleRegister() {
        // Registration is delayed by 1000 ms, while the manager is marked initialized at once.
        ThreadPool.schedule(this.registerTask, 1000L);
        this.statusHolder.onInitialized();
    }

    /**
     * In the main process this listens on both callback keys and retries the token fetch on a type
     * 1/1 message. Other processes listen on ONE_KEY only. PushSdk.getInstance throws unless init
     * has run.
     */
    void bindListeners(ResultCallback callback) {
        PushSdk.getCallbackRegistry().addCallback(this.statusHolder);
        // Without a callback the manager is still added to the callback registry, but no
        // ResultCallback or service listener is set.
        if (callback != null) {
            this.statusHolder.setListener(callback);
            PushSdk.getServiceCallback().setListener(this.statusHolder);
        }
        if (PushSdk.isUiProcess()) {
            PushSdk.getInstance().getMessageRegistry().addListener(CallbackKey.ZERO_KEY, this.statusHolder);
            PushSdk.getInstance().getMessageRegistry().addListener(CallbackKey.ONE_KEY, this.statusHolder);
            PushDownstreamManager holder = this.statusHolder;
            holder.getDelegate();
            holder.registerCallbackWithType(1, 1, new MessageCallback() {
                @Override
                public void onMessage(UidWrapper uid, @NonNull PushMessage message) {
                    PushSdk.logInfo("bigo-push", "sign update token, " + message);
                    PushRegistrar.this.retryGetToken();
                }
            });
            return;
        }
        PushSdk.getInstance().getMessageRegistry().addListener(CallbackKey.ONE_KEY, this.statusHolder);
    }

    public int nextReportSeq(UidWrapper uid) {
        // Returns 0 before any app context exists; real sequence numbers start at 1.
        if (PushSdk.getAppContext() == null) {
            return 0;
        }
        SharedPreferences preferences = PushSdk.getAppContext().getSharedPreferences("bigosdk_push", Context.MODE_PRIVATE);
        int seq = preferences.getInt("report_receive_push_seq", 0);
        UidWrapper uidWrapper = UidWrapper.fromSP(preferences, "report_uid");
        SharedPreferences.Editor editor = preferences.edit();
        // A uid that differs from the stored one restarts counting. With uid A stored at seq 7, a
        // call for A returns 8, while a call for B stores B and returns 1.
        if (!uidWrapper.equals(uid)) {
            uid.saveToSP(preferences, "report_uid");
            seq = 0;
        }
        seq++;
        editor.putInt("report_receive_push_seq", seq);
        // commit writes synchronously, so the new value is saved before the number is returned.
        editor.commit();
        return seq;
    }

    /**
     * Exposes the same manager the listeners were bound to, typed as MessageCallbackRegistry.
     */
    public MessageCallbackRegistry getStatusHolder() {
        return this.statusHolder;
    }
}
