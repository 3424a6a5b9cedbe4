/*
 * A Runnable job that reports completion through its Callback's onFinished.
 */
package app.jobs;

public interface Job extends Runnable {

    void setCallback(Callback callback);

    interface Callback {
        void onFinished();
    }
}
