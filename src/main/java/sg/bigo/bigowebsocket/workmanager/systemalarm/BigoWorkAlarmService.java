/*
 * Service started by the alarms AlarmScheduler sets. For an ACTION_DELAY_MET intent it takes the
 * job for the work id out of JobManager's job map, holds a partial wake lock for up to 15 seconds,
 * and runs the job on the background HandlerThread. The job's finish callback releases the lock
 * stored under the same id in the static map and clears itself.
 */
package sg.bigo.bigowebsocket.workmanager.systemalarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.HashMap;

import app.jobs.Job;
import app.jobs.JobManager;
import sg.bigo.bigowebsocket.utils.BackgroundExecutor;
import sg.bigo.bigowebsocket.utils.Logger;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BigoWorkAlarmService extends Service {

	/**
	 * Keyed by work id; if the same id starts again before the earlier run finishes, put replaces
	 * the entry, and the earlier lock then ends only by its timeout.
	 */
	private static HashMap<Integer, SafeWakeLock> wakeLocks = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.logTrace("BigoAlarmService onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.logTrace("BigoAlarmService onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		String action = intent.getAction();
		if (!"ACTION_DELAY_MET".equals(action)) {
			return Service.START_REDELIVER_INTENT;
		} else {
			final int workId = intent.getIntExtra("KEY_WORK_ID", 0);
			// takeJob removes the job from the map, so if nothing is registered under the id no
			// work runs and no lock is taken.
			final Job job = JobManager.getInstance().getJobMap().takeJob(workId);
			if (job != null) {
				SafeWakeLock wakeLock = SafeWakeLock.create(this);
				// The 15000 ms timeout ends the lock even if onFinished is never called.
				wakeLock.acquire(15000L);
				wakeLocks.put(workId, wakeLock);
				Logger.logInfo("BigoAlarmService exec work, workId: " + workId);
				job.setCallback(new Job.Callback() {
					@Override
					public void onFinished() {
						SafeWakeLock wakeLock = wakeLocks.remove(workId);
						if (wakeLock != null) {
							wakeLock.release();
						}
						Logger.logInfo("BigoAlarmService exec work finish, workId: " + workId);
						job.setCallback(null);
					}
				});
				BackgroundExecutor.execute(BackgroundExecutor.TaskType.BACKGROUND, job);
			}
		}
		// START_REDELIVER_INTENT asks the system to restart the service with the last intent if
		// the process is killed.
		return Service.START_REDELIVER_INTENT;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
