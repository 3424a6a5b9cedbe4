/*
 * Central static hub of the push SDK. It holds the application context, logger, event reporter and
 * shared callback objects, and init creates the single PushSdk instance that owns the upstream
 * objects. init or setAppContext must run first: isUiProcess throws without a context, and
 * getInstance throws until init has run. Every log helper routes through the LogSink when one is
 * set, otherwise through android.util.Log, after replacing '@' with '#' in the message.
 */
package sg.bigo.sdk.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import sg.bigo.sdk.push.callback.BasePushMessage;
import sg.bigo.sdk.push.callback.CallbackRegistry;
import sg.bigo.sdk.push.message.PushCallbackHolder;
import sg.bigo.sdk.push.message.PushDataItem;
import sg.bigo.sdk.push.message.PushListener;
import sg.bigo.sdk.push.message.PushResponseData;
import sg.bigo.sdk.push.upstream.UpstreamDispatcher;
import sg.bigo.sdk.push.upstream.UpstreamListener;
import sg.bigo.sdk.push.util.ProcessUtils;
import sg.bigo.sdk.push.util.RomProperty;

/**
 * Process-wide static state for the push SDK, plus a singleton that init creates.
 */
@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public final class PushSdk {
    // init sets this to the application context only when it is still null, while setAppContext
    // overwrites it unconditionally.
    private static Context appContext = null;
    @Nullable
    private static EventListener reporter = null;
    @NonNull
    private static PushDispatcher callbackRegistry = new PushDispatcher();
    // volatile, so getInstance's unlocked read sees an instance published by init.
    private static volatile PushSdk instance = null;
    // Null until isUiProcess first computes it; after that the cached answer is returned for the
    // life of the process.
    private static AtomicBoolean uiProcess = null;
    @Nullable
    private static LogSink logger = null;
    private static boolean upstreamEnabled = false;
    @NonNull
    private static ListenerRegistry statsReporter = new ListenerRegistry();
    @NonNull
    private static PushCallbackHolder serviceCallback = new PushCallbackHolder();
    @NonNull
    private UpstreamListener upstream = new UpstreamDispatcher();
    // Returned by both getUpstreamRegistry and getMessageRegistry under different types, so the
    // handlers init sets serve both.
    @NonNull
    private DelegatingPushHandler upstreamRegistry = new DelegatingPushHandler();

    public interface RegisterCallback {
        void onReceiveRemoteMessage(BasePushMessage basePushMessage);

        void addCallback(TokenCallback tokenCallback);
    }

    public interface ServiceCallback {
        void onOfflinePush(boolean success, List<PushDataItem> list, int page);

        void setListener(PushListener pushListener);

        void onConnected();

        void onDisconnected();

        void onOnlinePush(boolean success, @Nullable PushResponseData pushResponseData);
    }

    public interface StatsCallback {
        void addCallback(EventCallback eventCallback);

        void onNewToken(String token, int type);
    }

    private PushSdk() {
    }

    @NonNull
    public static PushSdk.RegisterCallback getCallbackRegistry() {
        return callbackRegistry;
    }

    @NonNull
    public static PushSdk.StatsCallback getStatsReporter() {
        return statsReporter;
    }

    // True when running in the main (UI) process; computed once from the process name.
    public static boolean isUiProcess() {
        // Double-checked: the lock lets only one thread compute the value, and the context check
        // runs only on that first computation.
        if (uiProcess == null) {
            synchronized (PushSdk.class) {
                if (appContext == null) {
                    throw new IllegalStateException("call setAppContext first.");
                } else if (uiProcess == null) {
                    uiProcess = new AtomicBoolean(ProcessUtils.isMainProcess(ProcessUtils.getProcessName(appContext)));
                }
            }
        }
        return uiProcess.get();
    }

    // Synchronized so it sees the value init writes under the same lock.
    public static synchronized boolean isUpstreamEnabled() {
        return upstreamEnabled;
    }

    @NonNull
    public static PushSdk.ServiceCallback getServiceCallback() {
        return serviceCallback;
    }

    // Throws IllegalStateException until init has created the instance.
    public static PushSdk getInstance() {
        if (instance != null) {
            return instance;
        }
        // Taking the lock that init holds waits out an init in progress, so a caller racing init
        // gets the instance instead of an exception.
        synchronized (PushSdk.class) {
            if (instance != null) {
                return instance;
            }
            throw new IllegalStateException("call init() first.");
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int logInfo(String tag, String msg) {
        // The logger is copied to a local so that a concurrent setLogger(null) between the check
        // and the call cannot cause a NullPointerException; the other log helpers do the same.
        LogSink logSink = logger;
        if (logSink != null) {
            return logSink.info(tag, normalizeTag(msg));
        }
        return Log.i(tag, normalizeTag(msg));
    }

    public static int logError(String tag, String msg) {
        LogSink logSink = logger;
        if (logSink != null) {
            return logSink.error(tag, normalizeTag(msg));
        }
        return Log.e(tag, normalizeTag(msg));
    }

    public static void setAppContext(Context context) {
        appContext = context;
        RomProperty.init();
    }

    public static synchronized void setLogger(LogSink logSink) {
        logger = logSink;
    }

    @NonNull
    public UpstreamListener getUpstream() {
        // Callers must have passed isUpstream=true to init, or this throws.
        if (isUpstreamEnabled()) {
            return this.upstream;
        }
        throw new IllegalStateException("upstream is not enabled.");
    }

    @NonNull
    public sg.bigo.sdk.push.upstream.PushListener getUpstreamRegistry() {
        return this.upstreamRegistry;
    }

    public static synchronized void setReporter(EventListener eventListener) {
        reporter = eventListener;
    }

    public static synchronized void init(Context context, boolean isUpstream, boolean isFilter, CallbackRegistry messageHandler, sg.bigo.sdk.push.upstream.PushListener upstreamHandler) {
        // Later init calls keep the first context and instance but still overwrite the upstream
        // and filter flags; a null handler leaves the existing one in place.
        if (getAppContext() == null) {
            setAppContext(context.getApplicationContext());
        }
        if (instance == null) {
            instance = new PushSdk();
        }
        upstreamEnabled = isUpstream;
        callbackRegistry.setFilterEnabled(isFilter);
        if (messageHandler != null) {
            instance.upstreamRegistry.setMessageHandler(messageHandler);
        }
        if (upstreamHandler != null) {
            instance.upstreamRegistry.setUpstreamHandler(upstreamHandler);
        }
    }

    public static int logDebug(String tag, String msg) {
        LogSink logSink = logger;
        if (logSink != null) {
            return logSink.debug(tag, normalizeTag(msg));
        }
        return Log.d(tag, normalizeTag(msg));
    }

    public static int logException(String tag, String msg, Exception e) {
        // The stack trace is appended to the message, so the whole text passes through
        // normalizeTag.
        String full = msg + "\n" + Log.getStackTraceString(e);
        LogSink logSink = logger;
        if (logSink != null) {
            return logSink.error(tag, normalizeTag(full));
        }
        return Log.e(tag, normalizeTag(full));
    }

    private static String normalizeTag(String tag) {
        // Applied to messages, not tags. Null or empty input passes through unchanged, and every
        // '@' becomes '#', so "a@b@c" becomes "a#b#c".
        return TextUtils.isEmpty(tag) ? tag : tag.replace("@", "#");
    }

    public static void reportEvent(String eventType, @NonNull Map<String, String> msg) {
        EventListener eventListener = reporter;
        // Without a reporter the event is only logged as an error through android.util.Log,
        // bypassing any LogSink.
        if (eventListener != null) {
            eventListener.onEvent(eventType, msg);
        } else {
            Log.e("bigo-push", "reportEvent, type=" + eventType + ", msg=" + msg);
        }
    }

    public static void reportError(int errType, String msg) {
        Map<String, String> args = new HashMap<>();
        // The mask prints the int as an unsigned 32-bit value, so -1 becomes "4294967295" while 5
        // stays "5". String.valueOf turns a null msg into "null".
        args.put("err_type", String.valueOf(((long) errType) & 4294967295L));
        args.put("err_msg", String.valueOf(msg));
        reportEvent("050101030", args);
    }

    @NonNull
    public CallbackRegistry getMessageRegistry() {
        return this.upstreamRegistry;
    }
}
