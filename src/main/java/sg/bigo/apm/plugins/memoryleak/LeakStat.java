/*
 * Event for an object still retained after a GC. The class-name constructor fits release reports,
 * and the reference constructor also keeps the LeakReference.
 */
package sg.bigo.apm.plugins.memoryleak;

import androidx.annotation.Nullable;

import sg.bigo.apm.base.MonitorEvent;

public class LeakStat extends MonitorEvent {

  public String leakObject;

  @Nullable
  public transient LeakReference leakRef;

  public LeakStat() {
  }

  public LeakStat(String leakObject) {
    this.leakObject = leakObject;
  }

  public LeakStat(LeakReference leakRef) {
    this.leakObject = leakRef.className;
    this.leakRef = leakRef;
  }

  @Override
  protected String getTitle() {
    return "Leak";
  }
}
