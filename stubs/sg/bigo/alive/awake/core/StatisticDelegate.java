// Stand-in for the keep-alive engine's reporter hook (sg.bigo.alive.awake.core, not in the tree).
package sg.bigo.alive.awake.core;

public interface StatisticDelegate {
  void deliver(AwakeEvent data);
}
