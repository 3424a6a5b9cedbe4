/*
 * Supplies the log and statistics delegates for the awake module. The logger forwards to the log
 * facade under one fixed tag. The reporter turns each AwakeEvent into a string map and sends it to
 * the statistics SDK under one fixed event id. Which send call is used, and after what delay,
 * depends on the last digit of the event timestamp, and delayed sends run through a main-thread
 * Handler.
 */
package sg.bigo.alive.awake.assemble;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.LogFacade;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.alive.awake.core.AwakeEvent;
import sg.bigo.alive.awake.core.AwakeManager;
import sg.bigo.alive.awake.core.LogDelegate;
import sg.bigo.alive.awake.core.StatisticDelegate;
import sg.bigo.sdk.blivestat.StatisSdk;

class AwakeComponentFactory implements ComponentFactory {

  @Override
  public LogDelegate createLogger() {
    return new BlivestatLogger();
  }

  @Override
  public StatisticDelegate createReporter() {
    return new BlivestatReporter();
  }

  private static class BlivestatLogger implements LogDelegate {

    @Override
    public void log(@NonNull String tag, @Nullable String log) {
      LogFacade.info("acme-awake", tag + " >> " + log);
    }

    @Override
    public void log(@NonNull String tag, @Nullable String log, @Nullable Throwable throwable) {
      if (throwable == null) {
        LogFacade.error("acme-awake", tag + " >> " + log);
      } else {
        LogFacade.error("acme-awake", tag + " >> " + log, throwable);
      }
    }
  }

  private static class BlivestatReporter implements StatisticDelegate {

    @Override
    public void deliver(AwakeEvent data) {
      if (data == null) {
        return;
      }
      // The fixed keys are put first, so entries in data.extra with the same names replace them;
      // v35 is put last and always wins.
      Map<String, String> extra = new HashMap<>();
      extra.put("type", String.valueOf(data.type));
      extra.put("sub_type", String.valueOf(data.subType));
      extra.put("ts", String.valueOf(data.timestamp));
      extra.put("ts_delta", String.valueOf(data.initDelta));
      Map<String, String> dataExtra = data.extra;
      if (dataExtra != null) {
        extra.putAll(dataExtra);
      }
      AwakeManager.getInstance().logInfo("report", data.toString());
      // Math.abs keeps the digit in 0 to 9 even for a negative timestamp, so the default branch is
      // never reached. Example: 1234567 gives 7, sent with reportEventNoDefer after 5000 ms; -13
      // gives 3, sent with reportEvent after 2000 ms.
      int grayNum = (int) Math.abs(data.timestamp % 10);
      extra.put("v35", String.valueOf(grayNum));
      switch (grayNum) {
        // the last digit of the timestamp picks the delay and the report call
        case 0:
        case 1: {
          StatisSdk.getInstance().reportEventNoDefer("05090500", extra);
          break;
        }
        case 2:
        case 3: {
          postReport(2000, true, extra);
          break;
        }
        case 4:
        case 5: {
          postReport(5000, true, extra);
          break;
        }
        case 6:
        case 7: {
          postReport(5000, false, extra);
          break;
        }
        case 8:
        case 9: {
          postReport(10000, false, extra);
          break;
        }
        default:
          break;
      }

    }

    private static void postReport(long delayMillis, boolean isOold,
      @NonNull final Map<String, String> extra) {
      // A Handler on the main Looper runs the report on the main thread after delayMillis; the map
      // is captured, not copied, so it must not change once posted.
      Handler handler = new Handler(Looper.getMainLooper());

      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          if (isOold) {
            StatisSdk.getInstance().reportEvent("05090500", extra);
          } else {
            StatisSdk.getInstance().reportEventNoDefer("05090500", extra);
          }
        }
      };
      handler.postDelayed(runnable, delayMillis);
    }
  }
}
