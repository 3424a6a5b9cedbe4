/*
 * Supplies the logger and statistics reporter that AwakeManager installs into the core manager.
 */
package sg.bigo.alive.awake.assemble;

import sg.bigo.alive.awake.core.LogDelegate;
import sg.bigo.alive.awake.core.StatisticDelegate;

interface ComponentFactory {

  LogDelegate createLogger();

  StatisticDelegate createReporter();
}
