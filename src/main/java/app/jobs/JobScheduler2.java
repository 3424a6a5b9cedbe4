/*
 * Contract for scheduling a Job by id after a delay, and for cancelling it.
 */
package app.jobs;

import android.content.Context;

public interface JobScheduler2 {

    void scheduleJob(Context context, int id, long delay, Job job);

    void cancelJob(Context context, int id);
}
