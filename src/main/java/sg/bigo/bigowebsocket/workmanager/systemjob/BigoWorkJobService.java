/*
 * JobService side of JobServiceScheduler: when the system starts a job, it takes the Job
 * registered under that job id from JobManager and runs it on the background HandlerThread. The
 * job's callback reports completion through jobFinished without asking for a reschedule.
 */
package sg.bigo.bigowebsocket.workmanager.systemjob;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.jobs.Job;
import app.jobs.JobManager;

import sg.bigo.bigowebsocket.utils.BackgroundExecutor;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BigoWorkJobService extends JobService {

	@Override
	public boolean onStartJob(final JobParameters params) {
		final int jobId = params.getJobId();
		final Job job = JobManager.getInstance().getJobMap().takeJob(jobId);
		// Returning false tells the system no work is running, so it ends the job at once.
		if (job == null) {
			return false;
		}
		job.setCallback(new Job.Callback() {
			@Override
			public void onFinished() {
				job.setCallback(null);
				jobFinished(params, false);
			}
		});
		BackgroundExecutor.execute(BackgroundExecutor.TaskType.BACKGROUND, job);

		// Returning true keeps the job active, with the system's wake lock, until jobFinished is
		// called from the callback.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {

		return false; // no need to reschedule.
	}

}
