/*
 * Creates the strategies by type; a null result leaves AwakeManager uninitialized.
 */
package sg.bigo.alive.awake.assemble;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import sg.bigo.alive.awake.core.Strategy;

interface StrategyProvider {

  Map<Integer, Strategy> createStrategies(@NonNull Context context);
}
