/*
 * Type returned by the chained put methods, declaring no members.
 */
package sg.bigo.sdk.blivestat;

public interface ReportData {
}
