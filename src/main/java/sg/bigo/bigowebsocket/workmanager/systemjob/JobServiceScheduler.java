/*
 * Implements JobScheduler2 with the platform JobScheduler, targeting BigoWorkJobService. The work
 * id becomes the JobInfo id, so scheduling the same id again replaces the pending job and
 * cancelJob removes it by id. As on the alarm path, the Job object is not handed to the system;
 * the service looks it up in JobManager by id.
 */
package sg.bigo.bigowebsocket.workmanager.systemjob;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.jobs.JobScheduler2;
import app.jobs.Job;
import sg.bigo.bigowebsocket.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobServiceScheduler implements JobScheduler2 {

	public JobServiceScheduler() {
	}

	@Override
	public void scheduleJob(Context context, int workId, long delay, Job job) {
		Logger.logTrace("JobServiceScheduler schedule workId:" + workId + ", delayMs:" + delay);
		ComponentName componentName = new ComponentName(context, BigoWorkJobService.class);
		JobInfo.Builder builder = new JobInfo.Builder(workId, componentName);
		// Equal minimum latency and override deadline fix the run time: with delay 60000 the job
		// runs no earlier than 60 seconds, and at the deadline it runs even if the network
		// requirement is not yet met.
		builder.setMinimumLatency(delay)
			.setOverrideDeadline(delay)
			.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
			.setRequiresCharging(false)
			.setRequiresDeviceIdle(false);
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (jobScheduler != null) {
			try {
				// schedule can throw, for example when the app already has too many jobs pending;
				// the exception is logged and no job is scheduled.
				jobScheduler.schedule(builder.build());
			} catch (Exception e) {
				Logger.logWarnWithException("JobServiceScheduler schedule exception ", e);
			}
		}
	}

	@Override
	public void cancelJob(Context context, int workId) {
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (jobScheduler != null) {
			// Cancelling an id that has no pending job does nothing.
			jobScheduler.cancel(workId);
		}
	}

}
