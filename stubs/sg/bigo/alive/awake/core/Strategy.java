// Stand-in for the keep-alive engine's strategy type (sg.bigo.alive.awake.core, not in the tree).
package sg.bigo.alive.awake.core;

import android.os.Bundle;

public interface Strategy {
  int getType();

  Bundle buildOptions(String config);
}
