/*
 * Opens the SQLite file for one uid, named after that uid, and passes table creation and schema
 * upgrades to PushDbSchema. It logs each open, close and upgrade, with the upgrade's duration.
 * DatabaseFactory reads getUid to decide whether this helper can be reused.
 */
package sg.bigo.sdk.push.database.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.store.schema.PushDbSchema;

/**
 * One database file per uid, holding the push_messages table.
 */
class MessageDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Application context, kept only to hand to PushDbSchema.onUpgrade.
     */
    private Context context;
    private final String uid;

    MessageDatabaseHelper(Context context, String uid) {
        // The version is fixed at 1, so onUpgrade runs only once this number is raised above the
        // version stored in an existing file.
        super(context, getDbFileName(uid), null, 1);
        this.context = context.getApplicationContext();
        this.uid = uid;
        PushSdk.logDebug("bigo-push", "MessageSQLiteOpenHelper, init, database " + getDbFileName(uid) + " init");
    }

    private static String getDbFileName(String uid) {
        // For uid "123" this yields "push_u123.db".
        return "push_u" + uid + ".db";
    }

    @Override
    public synchronized void close() {
        super.close();
        PushSdk.logDebug("bigo-push", "MessageSQLiteOpenHelper, database " + getDbFileName(uid) + " closed");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PushDbSchema.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PushSdk.logInfo("bigo-push", "MessageSQLiteOpenHelper#onUpgrade:" + oldVersion + " -> " + newVersion);
        // Uptime is sampled before and after so the log shows how many milliseconds the upgrade
        // took.
        long startMillis = SystemClock.uptimeMillis();
        PushDbSchema.onUpgrade(context, db, oldVersion, newVersion);
        PushSdk.logInfo("bigo-push", "MessageSQLiteOpenHelper#onUpgrade done, time:" + (SystemClock.uptimeMillis() - startMillis));
    }

    /**
     * DatabaseFactory compares this with the requested uid to decide between reusing and closing
     * this helper.
     */
    String getUid() {
        return uid;
    }

}
