// Stand-in for the keep-alive engine (sg.bigo.alive.awake.core, a device-level keep-alive library
// not in the tree and not served): keeps the delegates and the set of enabled strategies and logs
// through the log delegate; it keeps nothing alive and so never delivers an AwakeEvent.
package sg.bigo.alive.awake.core;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AwakeManager {
  private static final AwakeManager INSTANCE = new AwakeManager();

  private volatile LogDelegate logDelegate;
  private volatile StatisticDelegate statisticDelegate;
  private final Map<Integer, Bundle> enabled = new ConcurrentHashMap<>();

  public static AwakeManager getInstance() {
    return INSTANCE;
  }

  public void setLogDelegate(LogDelegate delegate) {
    logDelegate = delegate;
  }

  public void setStatisticDelegate(StatisticDelegate delegate) {
    statisticDelegate = delegate;
  }

  public void enable(Strategy strategy, Bundle options) {
    enabled.put(strategy.getType(), options == null ? new Bundle() : options);
    logInfo("awake-core", "enable type=" + strategy.getType());
  }

  public void disable(Strategy strategy) {
    enabled.remove(strategy.getType());
    logInfo("awake-core", "disable type=" + strategy.getType());
  }

  public void logInfo(String tag, String log) {
    LogDelegate delegate = logDelegate;
    if (delegate != null) delegate.log(tag, log);
  }

  public void logError(String tag, String log) {
    logError(tag, log, null);
  }

  public void logError(String tag, String log, Throwable throwable) {
    LogDelegate delegate = logDelegate;
    if (delegate != null) delegate.log(tag, log, throwable);
  }
}
