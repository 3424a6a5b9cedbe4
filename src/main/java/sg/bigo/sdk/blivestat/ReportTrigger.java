/*
 * Single-method callback with no arguments and no result.
 */
package sg.bigo.sdk.blivestat;

public interface ReportTrigger {
    void trigger();
}
