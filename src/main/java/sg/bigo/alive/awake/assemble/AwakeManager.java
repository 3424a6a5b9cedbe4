/*
 * Static entry point that creates strategies once and switches them on or off through the core
 * AwakeManager, which shares this simple name and is therefore fully qualified. init enables every
 * strategy. updateConfig with initIfNecessary initializes and then applies the parsed string
 * config, and later updateConfig calls only reapply configs to the existing strategies.
 * configureComponents installs the log and report delegates separately from initialization, and
 * every public method locks the class, so calls run one at a time.
 */
package sg.bigo.alive.awake.assemble;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.alive.awake.core.AwakeEvent;
import sg.bigo.alive.awake.core.LogDelegate;
import sg.bigo.alive.awake.core.StatisticDelegate;
import sg.bigo.alive.awake.core.Strategy;

/**
 * Facade to accessing aliveness module.
 *
 */
public class AwakeManager {

  /**
   * Strategies by type, filled once by initInternal; updateConfig reads it only after initialized
   * is true.
   */
  private static Map<Integer, Strategy> strategyMap;
  private static boolean initialized;
  private static StrategyProvider strategyProvider = new DefaultStrategyProvider();
  private static ComponentFactory componentFactory = new AwakeComponentFactory();

  /**
   * Update alive strategy config.
   *
   * @param initIfNecessary initialize the sdk with this config if it is not initialized yet.
   * @param config The alive strategy config
   */
  public static synchronized void updateConfig(Context context, boolean initIfNecessary,
      @Nullable String... config) {
    if (!initialized && initIfNecessary) {
      initInternal(context, false, config);
      return;
    } else if (!initialized) {
      sg.bigo.alive.awake.core.AwakeManager.getInstance().logError("acme-awake",
          "can not update by a/b configure when the sdk is not initialized and initIfNecessary="
              + initIfNecessary);
      return;
    }

    sg.bigo.alive.awake.core.AwakeManager.getInstance().logInfo("acme-awake", "update by config.");

    Map<Integer, Pair<Boolean, String>> configs = parseConfig(config);
    // Only types present in both strategyMap and the parsed config are touched; config for unknown
    // types is ignored, and strategies not mentioned keep their current state.
    for (Map.Entry<Integer, Strategy> entry : strategyMap.entrySet()) {
      int type = entry.getKey();
      Strategy strategy = entry.getValue();
      if (strategy == null) {
        continue;
      }
      Pair<Boolean, String> conf = configs.get(type);
      if (conf == null) {
        continue;
      }

      sg.bigo.alive.awake.core.AwakeManager.getInstance()
          .logInfo("acme-awake",
              "config. type=" + type + ", enable=" + conf.first + ", configs=" + conf.second);

      if (conf.first) {
        // conf.second is the text after the second '<', or empty, and the strategy turns it into
        // the Bundle that is passed to enable.
        Bundle options = strategy.buildOptions(conf.second);
        sg.bigo.alive.awake.core.AwakeManager.getInstance().enable(strategy, options);
      } else {
        sg.bigo.alive.awake.core.AwakeManager.getInstance().disable(strategy);
      }
    }
  }

  /**
   * Installs the logger and reporter of the component factory, or logcat ones if it gives none.
   */
  public static synchronized void configureComponents() {
    LogDelegate logDelegate = componentFactory.createLogger();
    StatisticDelegate reporter = componentFactory.createReporter();
    sg.bigo.alive.awake.core.AwakeManager.getInstance()
        .setLogDelegate(logDelegate == null ? new LogcatLogger() : logDelegate);
    sg.bigo.alive.awake.core.AwakeManager.getInstance()
        .setStatisticDelegate(reporter == null ? new LogcatReporter() : reporter);
  }

  /**
   * Initialize the sdk.
   *
   * @param context The application context
   */
  public static synchronized void init(Context context) {
    // The empty config is never read, because enableAll is true.
    initInternal(context, true, "");
  }

  private static synchronized void initInternal(Context context, boolean enableAll,
      String... config) {
    if (context == null) {
      sg.bigo.alive.awake.core.AwakeManager.getInstance().logError("acme-awake", "init context==null.");
      return;
    }

    // A repeated init is refused here, and the existing strategies are left as they are.
    if (initialized) {
      sg.bigo.alive.awake.core.AwakeManager.getInstance()
          .logError("acme-awake", "init awake module is initialized before. do nothing.");
      return;
    }

    strategyMap = strategyProvider.createStrategies(context);

    // initialized stays false on a null map, so a later init, or updateConfig with
    // initIfNecessary, may try again.
    if (strategyMap == null) {
      sg.bigo.alive.awake.core.AwakeManager.getInstance().logInfo("acme-awake", "init no strategies added.");
      return;
    }

    // Must be set before the else branch below: updateConfig checks this flag, and the nested
    // call, allowed because the class lock is reentrant, would otherwise log an error and apply
    // nothing.
    initialized = true;
    sg.bigo.alive.awake.core.AwakeManager.getInstance().logInfo("acme-awake", "init.");
    if (enableAll) {
      for (Map.Entry<Integer, Strategy> entry : strategyMap.entrySet()) {
        if (entry.getValue() == null) {
          continue;
        }
        // Null options: strategies enabled by init get no per-strategy config.
        sg.bigo.alive.awake.core.AwakeManager.getInstance().enable(entry.getValue(), null);
      }
    } else {
      updateConfig(context, false, config);
    }
  }

  /**
   * parse config and return a map of sdk switches.
   * <p>
   * format of config. "1<enable<configs", "1<disable<configs"
   * <p>
   * return a map. key of map is sdk's type, a <Boolean, String> pair is sdk's
   * switches's value.
   * The first of pair means enable or disable sdk. The second of pair means configs.
   *
   * @param config sdk config
   * @return a map of sdk switches
   */
  @NonNull
  private static Map<Integer, Pair<Boolean, String>> parseConfig(@Nullable String... config) {
    // Worked examples: "1<enable<abc" maps 1 to (true, "abc"); "1<enable" maps it to (true, "");
    // "1<disable<x" maps it to (false, ""); "1<other" and "1" are skipped; "x<enable" throws
    // NumberFormatException, which is logged and skipped. A later entry for the same type replaces
    // an earlier one.
    if (config == null || config.length == 0) {
      return Collections.emptyMap();
    }
    Map<Integer, Pair<Boolean, String>> configMap = new HashMap();
    for (String c : config) {
      if (TextUtils.isEmpty(c)) {
        continue;
      }
      // Text after a third '<' is dropped, so configs cannot contain '<'; a string made only of
      // '<' splits to an empty array and is skipped by the next check.
      String[] items = c.split("<");
      if (items.length <= 0) {
        continue;
      }

      try {
        Integer key = Integer.valueOf(items[0]);
        if (items.length <= 1) {
          continue;
        }

        String action = items[1];
        if ("enable".equals(action)) {
          if (items.length > 2) {
            String configContent = items[2];
            configMap.put(key, new Pair(true, configContent));
          } else {
            configMap.put(key, new Pair(true, ""));
          }
        } else if ("disable".equals(action)) {
          configMap.put(key, new Pair(false, ""));
        }
      } catch (NumberFormatException e) {
        sg.bigo.alive.awake.core.AwakeManager.getInstance()
            .logError("acme-awake", "parse config error, config=" + c, e);
      }
    }
    return configMap;
  }

  /**
   * Fallback logger that writes to Android logcat under one fixed tag; it is used when the
   * component factory gives no logger.
   */
  private static class LogcatLogger implements LogDelegate {

    @Override
    public void log(@NonNull String tag, @Nullable String log) {
      Log.i("acme-awake", tag + " >> " + log);
    }

    @Override
    public void log(@NonNull String tag, @Nullable String log, @Nullable Throwable throwable) {
      if (throwable == null) {
        Log.e("acme-awake", tag + " >> " + log);
      } else {
        Log.e("acme-awake", tag + " >> " + log, throwable);
      }
    }
  }

  /**
   * Fallback reporter that only logs the event text and sends nothing to statistics.
   */
  private static class LogcatReporter implements StatisticDelegate {

    @Override
    public void deliver(AwakeEvent data) {
      if (data == null) {
        return;
      }
      Log.i("acme-awake", "report >> " + data.toString());
    }
  }
}
