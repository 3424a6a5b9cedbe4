/*
 * Implements JobScheduler2 on top of AlarmManager: each job is a PendingIntent that starts
 * BigoWorkAlarmService with action ACTION_DELAY_MET and the work id as an extra. The work id is
 * also the PendingIntent request code, so scheduling the same id again updates the earlier
 * PendingIntent, and cancelJob finds it again by rebuilding an equal intent. The Job argument is
 * not stored; the service fetches the job from JobManager's job map by id.
 */
package sg.bigo.bigowebsocket.workmanager.systemalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.jobs.Job;
import app.jobs.JobScheduler2;
import sg.bigo.bigowebsocket.utils.Logger;

public class AlarmScheduler implements JobScheduler2 {

	public AlarmScheduler() {

	}

	/**
	 * PendingIntent matching ignores extras, so only the request code tells apart the intents
	 * built here for different work ids.
	 */
	private Intent buildWorkIntent(@NonNull Context context, int workId) {
		Intent workIntent = new Intent(context, BigoWorkAlarmService.class);
		workIntent.setAction("ACTION_DELAY_MET");
		workIntent.setPackage(context.getPackageName());
		workIntent.putExtra("KEY_WORK_ID", workId);
		return workIntent;
	}

	@Override
	public void scheduleJob(Context context, int workId, long delay, Job job) {
		Logger.logTrace("AlarmScheduler schedule workId:" + workId + ", delayMs:" + delay);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = buildWorkIntent(context, workId);
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this id and replaces its
		// extras.
		PendingIntent pendingIntent = PendingIntent.getService(context, workId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (alarmManager != null) {
			// elapsedRealtime keeps counting during deep sleep, matching ELAPSED_REALTIME_WAKEUP;
			// for example a delay of 30000 fires 30 seconds after this call and wakes the device.
			final long currentTime = SystemClock.elapsedRealtime();
			// From KitKat on, set() may be deferred or batched, so setExact is used there to keep
			// the requested time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, currentTime + delay, pendingIntent);
			} else {
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, currentTime + delay, pendingIntent);
			}
		}
	}

	@Override
	public void cancelJob(Context context, int workId) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_NO_CREATE returns null instead of creating one, so a cancel for an id with no
		// pending alarm does nothing.
		PendingIntent currentIntent = PendingIntent.getService(context, workId,
			buildWorkIntent(context, workId),
			PendingIntent.FLAG_NO_CREATE);

		if (currentIntent != null && alarmManager != null) {
			Logger.logInfo("AlarmScheduler Cancelling existing alarm with workId: " + workId);
			alarmManager.cancel(currentIntent);
		}

	}

}
