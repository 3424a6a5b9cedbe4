/*
 * Opens the upload_record SQLite database, which holds one row per pending upload task.
 * trigger_time is UNIQUE, so two tasks with the same millisecond time stamp conflict on insert.
 * Any version upgrade drops and recreates the table, discarding the stored tasks.
 */
package sg.bigo.framework.service.uploadfile.manage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadDbHelper extends SQLiteOpenHelper {
    private static final String UPLOAD_DB_NAME = "upload_record";
    private static final int UPLOAD_DB_VERSION = 2;

    public UploadDbHelper(Context context) {
        super(context, UPLOAD_DB_NAME, null, UPLOAD_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE upload_record (task_id INTEGER PRIMARY KEY AUTOINCREMENT, channel INTEGER, trigger_time INTEGER UNIQUE, upload_item TEXT, item_md5 TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS upload_record");
        onCreate(db);
    }
}
