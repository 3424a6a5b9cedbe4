/*
 * On each broadcast, checks that the network is available and, if so, resends every pending upload
 * task through UploadManager on a background thread. The receiver therefore returns without
 * waiting for the uploads.
 */
package sg.bigo.framework.service.uploadfile.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sg.bigo.common.ThreadUtils;
import sg.bigo.core.task.AppExecutors;
import sg.bigo.core.task.TaskType;

public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ThreadUtils.isNetworkAvailable()) {
            AppExecutors.get().execute(TaskType.BACKGROUND, new Runnable() {
                @Override
                public void run() {
                    UploadManager.getInstance().uploadAll();
                }
            });
        }
    }
}
