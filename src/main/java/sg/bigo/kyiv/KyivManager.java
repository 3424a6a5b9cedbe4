package sg.bigo.kyiv;

import android.content.Context;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.log.LogFacade;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import sg.bigo.kyiv.thread.MainThreadChecker;
import sg.bigo.mobile.android.flutter.terra.EmulatorChecker;

public class KyivManager {

  public static boolean initialized = false;
  public static Context appContext;
  public static ExceptionHandler exceptionHandler;
  @Deprecated
  public static MethodChannel.MethodCallHandler methodHandler;
  public static String defaultLocale;
  public static boolean flutterAppRunning = false;
  public static BroadcastHub broadcastHub = BroadcastHub.instance;
  public static LibraryCheckHandler libraryCheckHandler;

  /**
   * Identifiers start at 1 and rise by one per open call, so the first three opens return "1", "2"
   * and "3".
   */
  private static AtomicInteger idCounter = new AtomicInteger();

  private static String nextIdentifier() {
    return String.valueOf(idCounter.incrementAndGet());
  }

  /**
   * Returns false when no handler is installed, or when the handler reports Flutter as not loaded,
   * in which case it reports error type 0. Otherwise it returns true. If no listener notification
   * has happened yet, a passing check notifies listeners first.
   */
  static boolean checkLibrary(String libraryUri, String identifier) {
    if (libraryCheckHandler == null) {
      LogFacade.info("KYIV","[apm] preOpenCheckLibrary checkLibraryHandler null");
      return false;
    }

    if (!libraryCheckHandler.isFlutterLoaded()) {
      LogFacade.info("KYIV","[apm] preOpenCheckLibrary checkFlutterLibraryLoad false");
      libraryCheckHandler.onOpenError(0);
      return false;
    }

    if (!initialized) {
      notifyOpenListeners(libraryUri, identifier);
    }

    return true;
  }

  public static boolean isNativeDisabled() {
    return false;
  }

  public static void init( Context context,  Boolean enableFlutterBoost,  EmulatorChecker checkEmulator) {
    checkMainThread();
    // The installed handler always reports Flutter as loaded, so after init the check passes; its
    // error callback only logs the type.
    libraryCheckHandler = new LibraryCheckHandler() {

      @Override
      public boolean isFlutterLoaded() {
        return true;
      }

      @Override
      public void onOpenError(int type) {
        LogFacade.error("KYIV", "[apm] open error in type " + type );
      }
    };
    initEngine(context, enableFlutterBoost, checkEmulator);
  }

  @UiThread
  public static void onFlutterAppRun() {
    LogFacade.info("kyiv", "flutterDidRunApp");
    flutterAppRunning = true;
    // Queued calls that the caller cancelled through the returned PendingCall are skipped. The
    // queue is cleared after the replay either way.
    if (pendingCalls == null) {
      return;
    }
    for (int i = 0; i < pendingCalls.size(); i++) {
      PendingCall call = pendingCalls.get(i);
      if (!call.cancelled) {
        invokePending(call);
      }
    }
    pendingCalls.clear();
  }

  private static void notifyOpenListeners(String libraryUri, String identifier) {
    for (int i = 0; i < openListeners.size(); i++) {
      PreOpenListener listener = openListeners.get(i);
      listener.onPreOpen(libraryUri, identifier);
    }
    // Set after the first notification so that checkLibrary stops notifying; open notifies
    // regardless.
    initialized = true;
  }

  public static PrepareOpenParams open(String libraryUri) {
    checkMainThread();
    String identifier = nextIdentifier();
    notifyOpenListeners(libraryUri, identifier);
    PrepareOpenParams params = new PrepareOpenParams();
    params.setIdentifier(identifier);
    return params;
  }

  private static void invokePending(PendingCall call) {
    if (call == null) {
      return;
    }
    // Without a result callback the call is fire-and-forget. With one, each reply is forwarded
    // only if the call is still not cancelled when the reply arrives. Both paths need
    // KyivPlugin.channel, which is set when the plugin attaches to an engine.
    if (call.result == null) {
      if (!call.cancelled) {
        KyivPlugin.channel.invokeMethod(call.name, call.arguments);
      }
    } else {
      KyivPlugin.channel.invokeMethod(call.name, call.arguments, new MethodChannel.Result() {
        @Override
        public void success(@Nullable Object result) {
          if (call.result != null && !call.cancelled) {
            call.result.success(result);
          }
        }

        @Override
        public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
          if (call.result == null || call.cancelled) {
            return;
          }
          call.result.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
          if (call.result == null || call.cancelled) {
            return;
          }
          call.result.notImplemented();
        }
      });
    }
  }

  @MainThread
  private static void initEngine( Context context, Boolean enableBoost, EmulatorChecker checkEmulator) {
    appContext = context;
    FlutterBoostInitializer.initFlutterBoost(context, enableBoost, checkEmulator);
  }

  @Deprecated
  @UiThread
  public static PendingCall callFlutter( @NonNull String method,  @Nullable Serializable value) {
    return callFlutter(method,value,null);
  }

  @Deprecated
  @UiThread
  public static PendingCall callFlutter(String method, @Nullable Serializable value, MethodChannel.Result result) {
    // Calls go straight to Dart once the app runs; before that they are appended to a lazily
    // created queue that onFlutterAppRun drains. Callers can set cancelled on the returned object
    // to drop the call or its reply.
    PendingCall call = new PendingCall(method, value, result);
    if (flutterAppRunning) {
      invokePending(call);
    } else {
      Log.i("kyiv", "engine and plugin are not init");
      if (pendingCalls == null) {
        pendingCalls = new ArrayList<>();
      }
      pendingCalls.add(call);
    }
    return call;
  }

  private static void checkMainThread() {
    if (!MainThreadChecker.isMainThread()) {
      throw new RuntimeException("you should call in main thread.");
    }
  }

  private static List<PreOpenListener> openListeners = new ArrayList<>();
  protected static ArrayList<PendingCall> pendingCalls;
  static StringResolver resolver;
}
