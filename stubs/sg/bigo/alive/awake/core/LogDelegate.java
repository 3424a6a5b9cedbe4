// Stand-in for the keep-alive engine's logger hook (sg.bigo.alive.awake.core, not in the tree).
package sg.bigo.alive.awake.core;

public interface LogDelegate {
  void log(String tag, String log);

  void log(String tag, String log, Throwable throwable);
}
