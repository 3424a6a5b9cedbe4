/*
 * Callback supplying an integer limit; ExceptionEventCollector clamps it to 1-2000.
 */
package sg.bigo.sdk.antisdk.callback;

public interface LimitProvider {

    int getLimit();

}
