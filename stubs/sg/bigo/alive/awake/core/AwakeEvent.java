// Stand-in for the keep-alive engine's report event (sg.bigo.alive.awake.core, not in the tree):
// the fields the reporter reads.
package sg.bigo.alive.awake.core;

import java.util.Map;

public class AwakeEvent {
  public int type;
  public int subType;
  public long timestamp;
  public long initDelta;
  public Map<String, String> extra;

  @Override
  public String toString() {
    return "AwakeEvent{type=" + type + ", subType=" + subType + ", timestamp=" + timestamp
        + ", initDelta=" + initDelta + ", extra=" + extra + "}";
  }
}
