/*
 * Schedules a Job either on the in-process background HandlerThread or through the JobManager
 * singleton, which identifies the job by an int derived from its hashCode.
 */
package sg.bigo.bigowebsocket.utils;

import android.content.Context;

import app.jobs.Job;
import app.jobs.JobManager;

public class WorkScheduler {

	public static void schedule(Context context, Job job, long delayMills, boolean executeLocally) {
		// A null job or a negative delay is dropped without any log.
		if (null == job || delayMills < 0) {
			return;
		}

		if (executeLocally) {
			BackgroundExecutor.executeDelayed(BackgroundExecutor.TaskType.BACKGROUND, job, delayMills);
		} else {
			int jobId = idOf(job);
			JobManager.getInstance().scheduleJob(context, jobId, delayMills, job);
		}
	}

	public static void cancel(Context context, Job job) {
		if (null == job) {
			return;
		}
		// Both paths are cleared because the choice made at schedule time is not recorded; the id
		// is recomputed from hashCode, so it matches only while that value stays stable.
		int jobId = idOf(job);
		JobManager.getInstance().cancelJob(context, jobId);
		BackgroundExecutor.cancel(BackgroundExecutor.TaskType.BACKGROUND, job);
	}

	private static int idOf(Runnable job) {
		return job != null ? job.hashCode() : 0;
	}

}
