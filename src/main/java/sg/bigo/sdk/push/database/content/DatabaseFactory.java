/*
 * Hands out a writable SQLite database for one uid at a time, caching a single
 * MessageDatabaseHelper under one lock. init must run first to store the application context.
 * Until then, and for uids that are empty or hold path separators or "..", getDatabase logs and
 * returns null.
 */
package sg.bigo.sdk.push.database.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import sg.bigo.sdk.push.PushSdk;

class DatabaseFactory {

    private static final Object lock = new Object();
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private static MessageDatabaseHelper helper;

    /**
     * 初始化
     *
     * @param applicationContext applicationContext
     */
    static synchronized void init(Context applicationContext) {
        DatabaseFactory.appContext = applicationContext.getApplicationContext();
    }

    @WorkerThread
    static SQLiteDatabase getDatabase(@Nullable String uid) {
        if (appContext == null || TextUtils.isEmpty(uid)) {
            PushSdk.logError("bigo-push", "DatabaseFactory#getDatabase failed: sContext is null. uid=" + uid);
            return null;
        }
        // The uid becomes part of the database file name, so separators or ".." are refused to
        // keep it a single plain file name.
        if (uid.indexOf(File.separatorChar) >= 0 || uid.indexOf('/') >= 0 || uid.indexOf('\\') >= 0 || uid.contains("..")) {
            PushSdk.logError("bigo-push", "DatabaseFactory#getDatabase failed: invalid uid=" + uid);
            return null;
        }

        synchronized (lock) {
            // A request for another uid closes the cached helper first, so at most one per-uid
            // database is open; asking for "b" while "a" is cached closes the "a" database.
            if (helper != null && !TextUtils.equals(helper.getUid(), uid)) {
                helper.close();
                helper = null;
            }
            if (helper == null) {
                helper = new MessageDatabaseHelper(appContext, uid);
            }
            return helper.getWritableDatabase();
        }
    }

}
