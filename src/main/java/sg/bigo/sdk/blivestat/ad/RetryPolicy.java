/*
 * Supplies a maximum retry count and a retry delay as ints.
 */
package sg.bigo.sdk.blivestat.ad;

public interface RetryPolicy {
    int getMaxRetries();

    int getRetryDelay();
}
