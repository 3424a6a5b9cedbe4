/*
 * Process-wide job front end that stores each scheduled job in a JobRegistry under its id and
 * hands it to a platform scheduler. That scheduler is chosen once, when the lazily created
 * singleton is built.
 */
package app.jobs;

import android.content.Context;
import android.os.Build;

import sg.bigo.bigowebsocket.workmanager.systemalarm.AlarmScheduler;
import sg.bigo.bigowebsocket.workmanager.systemjob.JobServiceScheduler;

public class JobManager implements JobScheduler2 {

    private JobRegistry jobMap = new JobRegistry();

    private JobScheduler2 scheduler;

    private static class Holder {
        private static final JobManager INSTANCE = new JobManager();
    }

    public static JobManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * API 21 and above use JobServiceScheduler, and older releases use AlarmScheduler.
     */
    private JobManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.scheduler = new JobServiceScheduler();
        } else {
            this.scheduler = new AlarmScheduler();
        }
    }

    @Override
    public synchronized void scheduleJob(Context context, int id, long delay, Job runnable) {
        jobMap.addJob(id, runnable);
        this.scheduler.scheduleJob(context, id, delay, runnable);
    }

    /**
     * The platform scheduler is asked to cancel only while the id is still registered, so an
     * unknown or already taken id does nothing.
     */
    @Override
    public synchronized void cancelJob(Context context, int id) {
        Job job = jobMap.removeJob(id);
        if (job != null) {
            this.scheduler.cancelJob(context, id);
        }
    }

    public JobRegistry getJobMap() {
        return jobMap;
    }
}
