// Stand-in for the keep-alive engine's account-sync strategy (sg.bigo.alive.awake.sync, not in
// the tree): type 1, as in AwakeManager's config example "1<enable<configs"; its options carry
// the config text as given.
package sg.bigo.alive.awake.sync;

import android.content.Context;
import android.os.Bundle;

import sg.bigo.alive.awake.core.Strategy;

public final class AccountStrategy implements Strategy {
  private AccountStrategy() {}

  public static Strategy create(Context context) {
    return new AccountStrategy();
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public Bundle buildOptions(String config) {
    Bundle options = new Bundle();
    options.putString("config", config);
    return options;
  }
}
