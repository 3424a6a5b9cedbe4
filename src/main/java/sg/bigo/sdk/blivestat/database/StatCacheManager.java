/*
 * Static entry point for the stat cache: init builds the shared helper, and the other calls
 * delegate to StatCacheTable, which reaches the database back through getReadableDb and
 * getWritableDb. init must come first, because until then checkInit makes those two throw
 * IllegalArgumentException. Adds and removes are queued and written later in batches, so a true
 * result means the record was accepted, not that it is stored.
 */
package sg.bigo.sdk.blivestat.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

import sg.bigo.sdk.blivestat.device.Md5Util;
import sg.bigo.sdk.blivestat.log.LogRouter;

public class StatCacheManager {
    /**
     * Set on the first corruption report and never cleared here, so the delete-and-rebuild in the
     * error handler runs at most once per process.
     */
    private static boolean corrupted;
    private static StatCacheDbHelper dbHelper;

    /**
     * 读取数据库中高优先级的数据
     */
    public static PriorityBlockingQueue<StatCacheDao> loadHighPriorityData() {
        return StatCacheTable.loadHighPriorityData();
    }

    static SQLiteDatabase getReadableDb() {
        checkInit();
        return dbHelper.getReadableDatabase();
    }

    static SQLiteDatabase getWritableDb() {
        checkInit();
        return dbHelper.getWritableDatabase();
    }

    public static int getHighPriorityCacheSize() {
        try {
            // Catching Throwable also covers the checkInit failure, so callers see 0 both for an
            // empty set and for an error.
            return StatCacheTable.getHighPriorityCount(getWritableDb());
        } catch (Throwable e) {
            LogRouter.info("BLiveStatisSDK", "get All high priority cache size error: " + e);
        }
        return 0;
    }

    public static int getCacheSize() {
        try {
            // Unlike the high-priority count, a failure here returns -1, which tells an error
            // apart from an empty table.
            return StatCacheTable.getDataSize(getWritableDb());
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "get All cache size error: " + e);
        }
        return -1;
    }

    public static String generateKey() {
        String key;
        try {
            // Mixes a random UUID, the uptime clock and a random number before hashing, so keys
            // made in the same millisecond are unlikely to collide.
            key = Md5Util.md5(UUID.randomUUID().toString() + SystemClock.elapsedRealtime() + new Random().nextInt(10000000));
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "stat cache generate key e:" + e.getLocalizedMessage());
            // The fallback key is the UUID with its dashes removed.
            key = UUID.randomUUID().toString().replace("-", "");
        }
        // The key column is VARCHAR(32); a key longer than 32 characters is cut to its first 31.
        if (key.length() > 32) {
            key = key.substring(0, 31);
        }
        return key;
    }

    /**
     * 清理过期的、超出数量的数据
     */
    public static void pruneCache() {
        StatCacheTable.pruneCache();
    }

    public static boolean add(StatCacheDao statCacheDao) {
        if (statCacheDao == null) {
            return false;
        }
        // StatCacheTable also returns false when the record's value is null.
        return StatCacheTable.addToInsertQueue(statCacheDao);
    }

    private static void checkInit() {
        if (dbHelper == null) {
            throw new IllegalArgumentException("statDb has not been init !!!! should call initStatDb first");
        }
    }

    public static void init(final Context context, final String dbName) {
        StatCacheDbHelper.setDbName(dbName);
        dbHelper = new StatCacheDbHelper(context, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase sqLiteDatabase) {
                if (corrupted) {
                    return;
                }
                LogRouter.info("BLiveStatisSDK", "statdb error happen:" + sqLiteDatabase.getPath());
                corrupted = true;
                // Removes the damaged file, then calls init again with the same arguments so that
                // later database calls go through a fresh helper.
                StatCacheDbHelper.deleteDatabase();
                init(context, dbName);
            }
        });
    }

    /**
     * 删除数据库中缓存key对应的缓存
     */
    public static boolean remove(StatCacheDao statCacheDao) {
        return StatCacheTable.removeData(statCacheDao);
    }

    public static PriorityBlockingQueue<StatCacheDao> loadDataBeforeTime(long loadDbTime, boolean eqGreater, int maxLoadCount) {
        return StatCacheTable.loadDataBeforeTime(loadDbTime, eqGreater, maxLoadCount);
    }

    public static long getDivideTime(int maxLoadCount) {
        return StatCacheTable.getDivideTime(maxLoadCount);
    }
}
