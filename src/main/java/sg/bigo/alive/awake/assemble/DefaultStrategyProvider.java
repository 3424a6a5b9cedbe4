/*
 * Builds a one-entry map holding the AccountStrategy created from the application context, keyed
 * by its getType value; AwakeManager matches these keys against the numeric types in config
 * strings.
 */
package sg.bigo.alive.awake.assemble;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.alive.awake.core.Strategy;
import sg.bigo.alive.awake.sync.AccountStrategy;

class DefaultStrategyProvider implements StrategyProvider {

  @Override
  public Map<Integer, Strategy> createStrategies(@NonNull Context appContext) {
    //create alive strategies
    Strategy accountStrategy = AccountStrategy.create(appContext);

    final Map<Integer, Strategy> map = new HashMap<>(1);
    map.put(accountStrategy.getType(), accountStrategy);
    return map;
  }
}
