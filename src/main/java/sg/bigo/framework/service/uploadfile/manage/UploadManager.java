/*
 * Keeps pending zip-upload tasks both in an in-memory list, newest first, and in the database, and
 * resends them on request. uploadAll walks a snapshot of the list and starts an upload for each
 * task. On success the task is removed from both stores. On failure it is replaced by a copy with
 * the next lower type from mapUploadType, or removed when no lower type is left or the zip is
 * missing.
 */
package sg.bigo.framework.service.uploadfile.manage;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.bigo.common.AppContext;
import sg.bigo.framework.service.uploadfile.manage.LogUploader.LogUploadBuilder;
import sg.bigo.framework.service.uploadfile.manage.LogUploader.UploadCallback;

public class UploadManager {
    private static UploadManager instance;
    /**
     * Created on first use with the application context. Every caller of getDbManager is a
     * synchronized method.
     */
    private UploadDbManager dbManager;
    /**
     * Copy-on-write, so callbacks arriving on other threads can remove or replace entries without
     * disturbing a running iteration.
     */
    private CopyOnWriteArrayList<UploadTask> uploadList = new CopyOnWriteArrayList<>();

    private UploadDbManager getDbManager() {
        if (this.dbManager == null) {
            this.dbManager = new UploadDbManager(AppContext.getContext());
        }
        return this.dbManager;
    }

    private UploadManager() {
    }

    public static synchronized UploadManager getInstance() {
        UploadManager uploadManager;
        synchronized (UploadManager.class) {
            if (instance == null) {
                instance = new UploadManager();
            }
            uploadManager = instance;
        }
        return uploadManager;
    }

    private synchronized void updateTask(UploadTask task) {
        getDbManager().updateTask(task);
    }

    /**
     * New tasks go to the front, so uploadAll sends the most recent first. The database insert
     * replaces any row with the same trigger time.
     */
    public synchronized void addTask(UploadTask task) {
        this.uploadList.add(0, task);
        getDbManager().insertTask(task);
    }

    private synchronized void removeTask(String md5Str) {
        if (md5Str != null) {
            getDbManager().deleteTask(md5Str);
        }
    }

    synchronized void uploadAll() {
        Log.d("upload-file", "record manager upload ,currentUploadList size = " + this.uploadList.size());
        if (!this.uploadList.isEmpty()) {
            // Iterating over a copy keeps the loop fixed while callbacks remove or replace entries
            // during it.
            for (UploadTask task : new ArrayList<>(this.uploadList)) {
                if (task != null) {
                    LogUploadBuilder builder = new LogUploadBuilder(task.getChannel());
                    builder.setSourceFile(task.getItemKey());
                    builder.setUploadType(task.getUploadType());
                    final UploadTask finalTask = task;
                    builder.setCallback(new UploadCallback() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            // UploadTask does not override equals, so lookup is by identity, and a
                            // task already replaced by a fallback copy is not found here.
                            if (UploadManager.this.uploadList.indexOf(finalTask) >= 0 && UploadManager.this.uploadList.indexOf(finalTask) < UploadManager.this.uploadList.size()) {
                                UploadManager.this.uploadList.remove(finalTask);
                            }
                            UploadManager.this.removeTask(finalTask.getItemKey());
                        }

                        @Override
                        public void onFailure(int code, String msg, Throwable throwable) {
                            // For example, a type-3 task that fails with a code other than 1
                            // becomes a type-2 copy with the same key, channel and trigger time.
                            // If that copy fails it becomes type 1, and a type-1 failure removes
                            // the task.
                            int type = LogUploader.mapUploadType(finalTask.getUploadType());
                            if (type != -1 && code != 1) {
                                UploadTask newTask = new UploadTask();
                                newTask.setUploadType(type);
                                newTask.setItemKey(finalTask.getItemKey());
                                newTask.setChannel(finalTask.getChannel());
                                newTask.setTriggerTime(finalTask.getTriggerTime());
                                // The copy takes the old task's slot; if the old task has already
                                // left the list, only the database row is updated.
                                int index = UploadManager.this.uploadList.indexOf(finalTask);
                                if (index >= 0 && UploadManager.this.uploadList.size() > index) {
                                    UploadManager.this.uploadList.set(index, newTask);
                                }
                                // The update matches on the MD5 of the item key, so the stored row
                                // picks up the new type.
                                UploadManager.this.updateTask(newTask);
                            } else {
                                if (UploadManager.this.uploadList.indexOf(finalTask) >= 0 && UploadManager.this.uploadList.indexOf(finalTask) < UploadManager.this.uploadList.size()) {
                                    UploadManager.this.uploadList.remove(finalTask);
                                }
                                UploadManager.this.removeTask(finalTask.getItemKey());
                            }
                        }
                    });
                    builder.uploadZip();
                }
            }
        }
    }
}
