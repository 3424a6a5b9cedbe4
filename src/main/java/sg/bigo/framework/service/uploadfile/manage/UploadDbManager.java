/*
 * Stores upload tasks in the upload_record table, each as its Gson JSON plus channel, trigger time
 * and an MD5 of its item key. That MD5 is the key for update and delete. The writable database is
 * opened lazily and shared. If opening or writing fails, the error is logged and the operation
 * does nothing, with insertTask returning 0.
 */
package sg.bigo.framework.service.uploadfile.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import app.log.Logger;

import com.google.gson.Gson;

import sg.bigo.sdk.blivestat.device.Md5Utils;

public class UploadDbManager {
    private volatile SQLiteDatabase database;
    private final SQLiteOpenHelper dbHelper;

    public UploadDbManager(Context context) {
        this.dbHelper = new UploadDbHelper(context);
    }

    /**
     * item_md5 is derived from the item key alone, so tasks with the same key match the same rows
     * for update and delete, whatever their type or channel.
     */
    private static ContentValues toContentValues(UploadTask task) {
        String taskStr = new Gson().toJson(task);
        ContentValues values = new ContentValues();
        values.put("channel", Integer.valueOf(task.getChannel()));
        values.put("trigger_time", Long.valueOf(task.getTriggerTime()));
        values.put("upload_item", taskStr);
        values.put("item_md5", Md5Utils.md5Text(task.getItemKey()));
        return values;
    }

    /**
     * Double-checked locking on the volatile field opens the database at most once. A failed open
     * leaves the field null, so the next call tries again, and a closed database is also reported
     * as null.
     */
    @Nullable
    private SQLiteDatabase getDatabase() {
        if (this.database == null) {
            synchronized (this.dbHelper) {
                if (this.database == null) {
                    try {
                        this.database = this.dbHelper.getWritableDatabase();
                    } catch (SQLException e) {
                        Logger.error("UploadDbManager", "StickerDbManager: ", e);
                    }
                }
            }
        }
        return (this.database == null || !this.database.isOpen()) ? null : this.database;
    }

    public void updateTask(UploadTask task) {
        // Hashing the item key here matches the item_md5 value written by toContentValues.
        String md5 = String.valueOf(Md5Utils.md5Text(task.getItemKey()));
        try {
            SQLiteDatabase database = getDatabase();
            if (database == null) {
                return;
            }
            database.update("upload_record", toContentValues(task), "item_md5=? ", new String[]{md5});
        } catch (Exception e) {
            Logger.error("upload-file", "updateUploadTask: ", e);
        }
    }

    public int insertTask(UploadTask task) {
        SQLiteDatabase database = getDatabase();
        int value = 0;
        if (database == null) {
            return 0;
        }
        try {
            database.beginTransaction();
            // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row with the same
            // trigger_time is replaced rather than rejected. The result is 1 on insert and 0 if
            // the insert fails.
            if (database.insertWithOnConflict("upload_record", null, toContentValues(task), 5) != -1) {
                value = 1;
            }
            database.setTransactionSuccessful();
            return value;
        } catch (Exception e) {
            Logger.error("upload-file", "insertUploadTask: ", e);
            return value;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Expects the raw item key, which is hashed here to match item_md5; UploadManager passes
     * getItemKey().
     */
    public void deleteTask(String md5) {
        String id = String.valueOf(Md5Utils.md5Text(md5));
        try {
            SQLiteDatabase database = getDatabase();
            if (database == null) {
                return;
            }
            database.delete("upload_record", "item_md5=? ", new String[]{id});
        } catch (Exception e) {
            Logger.error("upload-file", "removeUploadTask: ", e);
        }
    }
}
