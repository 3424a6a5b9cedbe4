package sg.bigo.kyiv;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import sg.bigo.kyiv.bridge.MethodHandler;
import sg.bigo.kyiv.bridge.MethodRouter;
import sg.bigo.kyiv.bridge2.LocalizationManager;
import sg.bigo.kyiv.bridge2.UserDefaultsPlugin;

public class KyivPlugin implements
        MethodChannel.MethodCallHandler,
        EventChannel.StreamHandler,
        FlutterPlugin {

    /**
     * Static, so handlers registered before any engine attaches stay available to every plugin
     * instance.
     */
    private static MethodRouter router = new MethodRouter();
    public static MethodChannel channel;
    EventChannel.EventSink eventSink;

    private void setupChannels(BinaryMessenger binaryMessenger) {
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, "kyiv");
        methodChannel.setMethodCallHandler(this);
        // Stored statically for KyivManager, which sends queued and direct calls through the most
        // recently attached channel.
        channel = methodChannel;

        final EventChannel eventChannel = new EventChannel(binaryMessenger, "kyiv/eventChannel");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        setupChannels(binaryMessenger);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onCancel(Object arguments) {
        this.eventSink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
        BroadcastHub.instance.plugin = this;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Guards against double replies: after the first success, error or notImplemented, later
        // replies are ignored, and a null delegate drops all of them.
        result = new ReplyOnceResult(result);

        if (call.method.equals("handleBroadcast")) {
            BroadcastHub.instance.dispatch(call);
            result.success(null);
            return;
        }

        if (call.method.equals("canDebug")) {
            result.success(DebugMode.isDebuggable());
            return;
        }

        if (call.method.equals("canHandleException")) {
            result.success(KyivManager.exceptionHandler != null);
            return;
        }

        // A non-String argument skips this branch and falls through to the checks below.
        if (call.method.equals("handleException")) {

            Object arguments = call.arguments;
            if (
                    arguments != null &&
                    String.class.isAssignableFrom(arguments.getClass())) {
                ExceptionHandler handler = KyivManager.exceptionHandler;
                if (handler != null) {
                    handler.onException((String) call.arguments);
                }
                result.success(null);
                return;
            }
        }

        if (call.method.equals("getDefaultLocale")) {
            result.success(KyivManager.defaultLocale);
            return;
        }

        // Answered with null without any native action; setCanPop below works the same way.
        if (call.method.equals("hideBottomBar")) {
            result.success(null);
            return;
        }

        if (call.method.equals("debugInfo")) {
            // Without a resolver the answer is null; otherwise resolve receives the libraryUri and
            // identify arguments.
            if (KyivManager.resolver != null) {
                String libraryName = call.argument("libraryUri");
                String identify = call.argument("identify");
                result.success(KyivManager.resolver.resolve(libraryName, identify));
            } else {
                result.success(null);
            }
            return;
        }

        if (call.method.equals("setCanPop")) {
            result.success(null);
            return;
        }

        if (call.method.startsWith("userDefaults://")) {
            UserDefaultsPlugin.instance.handleMethodCall(call, result);
            return;
        }

        if (call.method.startsWith("nativeLocalization://")) {
            LocalizationManager.instance.handleMethodCall(call, result);
            return;
        }

        // Marks the Flutter app as running and replays the calls queued in KyivManager before
        // replying.
        if (call.method.equals("kyiv://didRunFlutterApp")) {
            KyivManager.onFlutterAppRun();
            result.success(null);
            return;
        }

        // A true result from dispatch ends handling here. On false, the deprecated handler gets
        // the call if one is set; otherwise the reply is notImplemented.
        boolean handled = router.dispatch(call, result);
        if (handled) {
            return;
        }
        MethodChannel.MethodCallHandler handler = KyivManager.methodHandler;
        if (handler != null) {
            handler.onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Registers a handler on the shared router under the given name; incoming calls reach it only
     * when no built-in name or prefix above matches.
     */
    public static void registerHandler(String name, MethodHandler handler) {
        router.register(name, handler);
    }

    /**
     * Wraps a channel result so that only the first of success, error or notImplemented reaches
     * the delegate.
     */
    static class ReplyOnceResult implements MethodChannel.Result {

        ReplyOnceResult(MethodChannel.Result delegate) {
            this.delegate = delegate;
        }

        private MethodChannel.Result delegate;
        private boolean replied = false;

        @Override
        public void success(@Nullable Object result) {
            if (replied) {
                return;
            }
            if (delegate == null) {
                return;
            }
            replied = true;
            delegate.success(result);
        }

        @Override
        public void error( String errorCode,  @Nullable String errorMessage,  @Nullable Object errorDetails) {
            if (replied) {
                return;
            }
            if (delegate == null) {
                return;
            }
            replied = true;
            delegate.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            if (replied) {
                return;
            }
            if (delegate == null) {
                return;
            }
            replied = true;
            delegate.notImplemented();
        }
    }
}
