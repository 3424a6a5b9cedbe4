/*
 * Opens the per-process SQLite file for the stat cache at schema version 6, creating or upgrading
 * the stat_cache table through StatCacheTable. setDbName must run before the constructor, because
 * the static dbName it sets is what both the constructor and deleteDatabase use.
 */
package sg.bigo.sdk.blivestat.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import sg.bigo.common.AppContext;
import sg.bigo.sdk.blivestat.device.SystemInfo;
import sg.bigo.sdk.blivestat.log.LogRouter;

public class StatCacheDbHelper extends SQLiteOpenHelper {
    private static String dbName;

    StatCacheDbHelper(Context context, DatabaseErrorHandler errorHandler) {
        // Opening a file with an older version runs onUpgrade, which passes both version numbers
        // to StatCacheTable.upgradeTable.
        super(context, dbName, null, 6, errorHandler);
        Log.d("BLiveStatisSDK", "StatCacheDbHelper :" + dbName);
    }

    static void setDbName(String processName) {
        String substring = SystemInfo.substringAfterLast(processName, ":");
        // The base name is bigo_stats.db; when SystemInfo.isNotIpv6 is false for the process name,
        // an underscore plus SystemInfo.substringAfterLast(processName, ":") goes before the
        // extension.
        dbName = "bigo_stats" + (SystemInfo.isNotIpv6(processName) ? "" : ("_" + substring)) + ".db";
    }

    static void deleteDatabase() {
        Context context = AppContext.getContext();
        // Without an application context nothing is deleted and nothing is logged.
        if (context == null) {
            return;
        }
        context.deleteDatabase(dbName);
        LogRouter.info("BLiveStatisSDK", "drop statsdb:" + dbName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StatCacheTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StatCacheTable.upgradeTable(db, oldVersion, newVersion);
    }
}
