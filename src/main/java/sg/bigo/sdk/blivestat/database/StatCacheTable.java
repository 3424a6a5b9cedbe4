/*
 * Owns the stat_cache SQLite table: schema creation and upgrade, batched writes, pruning, and
 * queries that return records ordered by StatCacheDao.compareTo. Inserts and deletes are buffered
 * in in-memory queues. Each queue is written in one transaction either when it passes 20 entries
 * or when a 1000 ms scheduled task fires, and each flush reschedules itself until a run finds its
 * queue empty. Both flushes hold dbSemaphore around their transaction. Queries first push pending
 * deletes to disk, and loadDataBeforeTime also merges records still waiting to be inserted.
 */
package sg.bigo.sdk.blivestat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;

import sg.bigo.sdk.blivestat.device.ExecutorHelper;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.log.LogSwitch;
import sg.bigo.sdk.blivestat.log.WarnSwitch;

class StatCacheTable {
    private static String dataTypeColumn = "data_type";
    private static String createTimeColumn = "create_time";
    private static String priorityColumn = "priority";
    private static String valueColumn = "value";
    private static String valueLengthColumn = "value_length";
    private static String keyColumn = "value_key";

    /**
     * value_key is the primary key, so a second row with the same key cannot be inserted.
     */
    private static String tableSchema = " (" + keyColumn + " VARCHAR(32) PRIMARY KEY NOT NULL, "
            + valueLengthColumn + " INTEGER DEFAULT 0, "
            + valueColumn + " BLOB, "
            + priorityColumn + " INTEGER DEFAULT 0, "
            + createTimeColumn + " BIGINT(64), "
            + dataTypeColumn + " INTEGER DEFAULT 0 "
            + " )";

    /**
     * Run only when upgrading from a schema version below 4.
     */
    private static final String addDataTypeColumnSql = "ALTER TABLE stat_cache ADD COLUMN " + StatCacheTable.dataTypeColumn + " INTEGER DEFAULT 0;";

    private static final int MAX_INSERT_ARRAY = 20;
    private static final int INSERT_INTERVAL = 1000;
    /**
     * Records accepted by addToInsertQueue but not yet written; removeData can still drop them
     * from here.
     */
    private static ConcurrentLinkedQueue<StatCacheDao> pendingInserts = new ConcurrentLinkedQueue<>();
    /**
     * Null means no insert flush is scheduled, and addToInsertQueue starts one only in that state.
     */
    private static ExecutorHelper.ScheduledTask insertTask = null;
    private static Runnable insertRunnable = new Runnable() {
        public void run() {
            StatCacheTable.runInserts();
        }
    };

    /**
     * One permit, taken by flushInserts and flushDeletesNow around their transactions, so the two
     * batch writers do not overlap.
     */
    private static Semaphore dbSemaphore = new Semaphore(1);

    private static final int MAX_DELETE_ARRAY = 20;
    private static final int DELETE_INTERVAL = 1000;
    private static ConcurrentLinkedQueue<StatCacheDao> pendingDeletes = new ConcurrentLinkedQueue<>();
    private static ExecutorHelper.ScheduledTask deleteTask = null;
    private static Runnable deleteRunnable = new Runnable() {
        public void run() {
            StatCacheTable.flushDeletes();
        }
    };

    /**
     * 14 days in milliseconds: 14 × 24 × 3600 × 1000 = 1,209,600,000.
     */
    private static volatile long expireTime = 14L * 24 * 3600 * 1000l; //14 days
    /**
     * The row cap enforced by deleteExceedingData, which keeps this many of the newest rows.
     */
    private static volatile long maxCacheSize = 100000l;

    /**
     * priority>=99 and sort by create time
     */
    static PriorityBlockingQueue<StatCacheDao> loadHighPriorityData() {
        if (TextUtils.isEmpty("stat_cache")) {
            LogSwitch.error("BLiveStatisSDK", "getHighestData TableName:stat_cache");
            return new PriorityBlockingQueue<>(8);
        }

        String query = "  SELECT "
                + keyColumn + " ,"
                + createTimeColumn + ", "
                + priorityColumn + ", "
                + valueColumn + ", "
                + dataTypeColumn
                + " FROM stat_cache"
                + " WHERE " + priorityColumn + ">=99"
                + " ORDER BY " + createTimeColumn;

        // Passes false, so records still waiting in pendingInserts are left out, even
        // high-priority ones; the returned queue orders by priority and then age, not by the SQL
        // ORDER BY.
        return queryData(query, false);
    }

    private static void flushInserts() {
        if (pendingInserts.isEmpty()) {
            insertTask = null;
            return;
        }

        if (TextUtils.isEmpty("stat_cache")) {
            LogRouter.info("BLiveStatisSDK", "insert data from stat_cache error ");
            return;
        }

        SQLiteDatabase db = StatCacheManager.getWritableDb();
        // Draining into a private copy first lets callers keep adding to pendingInserts during the
        // transaction; records added then go into the next batch.
        ConcurrentLinkedQueue<StatCacheDao> temp = new ConcurrentLinkedQueue<>();
        for (StatCacheDao polled; (polled = pendingInserts.poll()) != null; ) {
            temp.add(polled);
        }
        ContentValues values;
        long insertStart = SystemClock.elapsedRealtime();
        try {
            dbSemaphore.acquire();
            db.beginTransaction();
            for (StatCacheDao statCacheDao : temp) {
                // addToInsertQueue only queues records whose value was non-null when they were
                // added.
                int valueLength = statCacheDao.getValue().length;
                values = new ContentValues();
                values.put(keyColumn, statCacheDao.getKey());
                values.put(valueLengthColumn, valueLength);
                values.put(valueColumn, statCacheDao.getValue());
                values.put(priorityColumn, statCacheDao.getPriority());
                values.put(createTimeColumn, statCacheDao.getCreateTime());
                values.put(dataTypeColumn, statCacheDao.getDataType());
                // SQLiteDatabase.insert reports a failure such as a duplicate key by returning -1
                // rather than throwing, so one bad row does not roll back the batch.
                db.insert("stat_cache", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "insert error:" + e.getMessage());
        } finally {
            db.endTransaction();
            dbSemaphore.release();
        }
        // Rescheduled even after a non-empty flush; the next run that finds the queue empty clears
        // insertTask and ends the cycle.
        insertTask = ExecutorHelper.schedule(insertRunnable, INSERT_INTERVAL);
        LogSwitch.error("BLiveStatisSDK", "insert data size:" + temp.size() + ", cost:" + (SystemClock.elapsedRealtime() - insertStart));
    }


    /**
     * delete
     * 1.过期数据
     * 2.超出数量的数据
     */
    static void pruneCache() {
        // Expired rows are removed first, so the size check in deleteExceedingData counts only
        // what is left after them.
        deleteExpiredData();
        deleteExceedingData();
    }

    /**
     * 删除过期数据
     */
    private static void deleteExpiredData() {
        long currentTime = System.currentTimeMillis();
        SQLiteDatabase db = StatCacheManager.getWritableDb();
        // Times are inlined into the SQL as numbers; a row created 15 days ago has an age of about
        // 1,296,000,000 ms, which is above the limit, so it is deleted.
        String sqlCmd = "DELETE FROM stat_cache" +
                " WHERE (" + currentTime + "-" + createTimeColumn + ") > " + expireTime;
        try {
            db.execSQL(sqlCmd);
            WarnSwitch.warn("BLiveStatisSDK", "deleteExpireData");
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "deleteExpireData error:" + e.getMessage() + ",table:stat_cache");
        }
    }

    private static void deleteExceedingData() {
        SQLiteDatabase db = StatCacheManager.getWritableDb();
        int dataSize = getDataSize(db);
        // The delete runs once the count reaches maxCacheSize, not only when it goes above it.
        if (dataSize < maxCacheSize) {
            return;
        }
        WarnSwitch.warn("BLiveStatisSDK", "will deleteExceedCacheData dataSize=" + dataSize);
        // Keeps the maxCacheSize newest rows by create_time and deletes every other key; e.g.
        // 100,250 rows drop to 100,000 after the oldest 250 go.
        String sqlCmd = "DELETE FROM stat_cache" +
                " WHERE " + keyColumn + " NOT IN ( SELECT " + keyColumn + " FROM stat_cache" +
                " ORDER BY " + createTimeColumn + " DESC " + " LIMIT " + maxCacheSize + " )";
        try {
            db.execSQL(sqlCmd);
            WarnSwitch.warn("BLiveStatisSDK", "deleteExceedCacheData finish");
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "deleteExceedCacheData error:" + e.getMessage() + ",table:stat_cache");
        }
    }

    static boolean createTable(SQLiteDatabase db) {
        String CREATE_STATCACHE_POOL = "CREATE TABLE IF NOT EXISTS stat_cache" + StatCacheTable.tableSchema;
        try {
            LogSwitch.error("BLiveStatisSDK", "onCreate path:" + db.getPath() + ",version=" + db.getVersion());
            // IF NOT EXISTS makes this a no-op for an existing table; a failure is logged and
            // reported as false.
            db.execSQL(CREATE_STATCACHE_POOL);
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "create statCacheTable error:" + e.getMessage());
            return false;
        }
        LogSwitch.error("BLiveStatisSDK", "onCreate Table sql:" + CREATE_STATCACHE_POOL);
        return true;
    }

    static void flushDeletes() {
        flushDeletesNow();
    }

    static void runInserts() {
        flushInserts();
    }

    /**
     * insert
     */
    static boolean addToInsertQueue(StatCacheDao statCacheDao) {
        if (statCacheDao != null && statCacheDao.getValue() != null) {
            pendingInserts.add(statCacheDao);
            // The 21st pending record cancels the timer and flushes on the caller's thread; a
            // smaller queue waits for the 1000 ms task, which is started only if none is pending.
            if (pendingInserts.size() > MAX_INSERT_ARRAY) {
                ExecutorHelper.cancel(insertTask);
                insertRunnable.run();
            } else {
                if (insertTask == null) {
                    insertTask = ExecutorHelper.schedule(insertRunnable, INSERT_INTERVAL);
                }
            }
            // True means queued; flushInserts writes the row later.
            return true;
        } else {
            LogRouter.info("BLiveStatisSDK", "insert value is null ");
            return false;
        }
    }

    static boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            LogSwitch.error("BLiveStatisSDK", "onUpgrade from " + oldVersion + " to " + newVersion);
            // Example: upgrading from 3 to 6 only adds data_type; upgrading from 5 to 6 runs
            // nothing.
            if (oldVersion < 4) {
                //1.add dataType
                db.execSQL(addDataTypeColumnSql);
            }

            // A version-4 table that has an immediately column is dropped and rebuilt with the
            // current schema, which loses its rows.
            if (oldVersion == 4 && ColumnChecker.INSTANCE.columnExists(db, "stat_cache", "immediately")) {
                LogRouter.debug("BLiveStatisSDK", "onUpgrade Database old version 4 and contains immediately, recreate db");
                db.execSQL("DROP TABLE IF EXISTS stat_cache");
                db.execSQL("CREATE TABLE IF NOT EXISTS stat_cache" + StatCacheTable.tableSchema);
            }
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "onUpgrade error:" + e.getMessage());
            try {
                db.execSQL("DROP TABLE IF EXISTS stat_cache");
                db.execSQL("CREATE TABLE IF NOT EXISTS stat_cache" + StatCacheTable.tableSchema);
            } catch (Throwable e1) {
                LogRouter.info("BLiveStatisSDK", "onUpgrade recreate error: " + e1.getMessage());
            }
            return false;
        }
        return true;
    }

    private static void flushDeletesNow() {
        if (pendingDeletes.isEmpty()) {
            deleteTask = null;
            return;
        }

        // Same drain-into-copy pattern as flushInserts.
        ConcurrentLinkedQueue<StatCacheDao> temp = new ConcurrentLinkedQueue<>();
        for (StatCacheDao polled; (polled = pendingDeletes.poll()) != null; ) {
            temp.add(polled);
        }

        SQLiteDatabase db = StatCacheManager.getWritableDb();
        long deleteStart = SystemClock.elapsedRealtime();
        try {
            dbSemaphore.acquire();
            db.beginTransaction();
            for (StatCacheDao statCacheDao : temp) {
                String whereClause = keyColumn + " = ?";
                // Deletes by key through a bound argument, one statement per record inside the
                // single transaction.
                db.delete("stat_cache", whereClause, new String[]{statCacheDao.getKey()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "deleteAllCache error:" + e.getMessage());
        } finally {
            db.endTransaction();
            dbSemaphore.release();
        }
        // Rescheduled the same way as inserts until a run finds pendingDeletes empty.
        deleteTask = ExecutorHelper.schedule(deleteRunnable, DELETE_INTERVAL);
        LogSwitch.error("BLiveStatisSDK", "deleteAllCache size:" + temp.size() + " ,cost:" + (SystemClock.elapsedRealtime() - deleteStart));
    }

    static int getHighPriorityCount(SQLiteDatabase db) {
        int count = 0;
        if (TextUtils.isEmpty("stat_cache")) {
            return count;
        }

        // Uses the same priority >= 99 threshold as loadHighPriorityData.
        String highestPriorityCountQuery = "SELECT count(1) as " + "sizeCount" + " FROM stat_cache"
                + " WHERE " + priorityColumn + " >= 99";
        Cursor cursor = db.rawQuery(highestPriorityCountQuery, null);
        if (cursor == null) {
            LogSwitch.error("BLiveStatisSDK", "highPriorityDataSizeInDb cursor is null, table:stat_cache");
            return count;
        }
        try {
            // The count query yields a single row, so the loop reads it once.
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("sizeCount"));
            }
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "get db size error:" + e.getMessage() + ",table:stat_cache");
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * delete
     */
    static boolean removeData(StatCacheDao statCacheDao) {
        if (TextUtils.isEmpty("stat_cache") || statCacheDao == null) {
            LogSwitch.error("BLiveStatisSDK", "delete data from stat_cache error ");
            return false;
        }
        // Matching uses key and createTime through StatCacheDao.equals; a record that was never
        // written is dropped from memory and no SQL runs.
        if (pendingInserts.remove(statCacheDao)) {
            LogSwitch.error("BLiveStatisSDK", "delete data key from memory:" + statCacheDao.getKey());
            return true;
        }
        pendingDeletes.add(statCacheDao);
        // Same threshold as inserts: the 21st pending delete flushes at once on the caller's
        // thread.
        if (pendingDeletes.size() > MAX_DELETE_ARRAY) {
            ExecutorHelper.cancel(deleteTask);
            deleteRunnable.run();
        } else {
            if (deleteTask == null) {
                deleteTask = ExecutorHelper.schedule(deleteRunnable, DELETE_INTERVAL);
            }
        }
        // Returns true even though the row may stay on disk until the flush runs.
        return true;
    }

    static PriorityBlockingQueue<StatCacheDao> loadDataBeforeTime(long loadDbTime, boolean eqGreater, int maxLoadCount) {
        if (TextUtils.isEmpty("stat_cache") || maxLoadCount <= 0) {
            LogSwitch.error("BLiveStatisSDK", "getDataBeforeTime TableName:stat_cache");
            return new PriorityBlockingQueue<>(8);
        }

        String symbol = " < ";
        // Example: loadDbTime 1000 with eqGreater false selects create_time < 1000; with true it
        // selects create_time >= 1000.
        if (eqGreater) {
            symbol = " >= ";
        }
        String query = "  SELECT "
                + keyColumn + " ,"
                + createTimeColumn + ", "
                + priorityColumn + ", "
                + valueColumn + ", "
                + dataTypeColumn
                + " FROM stat_cache"
                + " WHERE " + createTimeColumn + symbol + loadDbTime
                + " ORDER BY " + priorityColumn + " DESC, " + createTimeColumn + " DESC "
                + " LIMIT " + maxLoadCount;
        // Passes true, so pending inserts are appended outside the time filter and the LIMIT;
        // maxLoadCount 50 with 5 pending records can return 55.
        return queryData(query, true);
    }

    /**
     * query
     */
    private static PriorityBlockingQueue<StatCacheDao> queryData(String query, boolean containMemoryData) {
        PriorityBlockingQueue<StatCacheDao> result = new PriorityBlockingQueue<>(8);
        // Pending deletes are flushed synchronously first, so rows the caller has already removed
        // are not read back.
        if (!pendingDeletes.isEmpty()) {
            ExecutorHelper.cancel(deleteTask);
            deleteTask = null;
            deleteRunnable.run();
        }
        SQLiteDatabase db = StatCacheManager.getReadableDb();
        Cursor cursor = db.rawQuery(query, null);
        // A row that throws while being read is logged and skipped, and the remaining rows still
        // load.
        while (cursor.moveToNext()) {
            try {
                StatCacheDao tempStatCache = new StatCacheDao();
                int keyColumnIndex = cursor.getColumnIndexOrThrow(keyColumn);
                int createColumnIndex = cursor.getColumnIndexOrThrow(createTimeColumn);
                int priorityColumnIndex = cursor.getColumnIndexOrThrow(priorityColumn);
                int valueColumnIndex = cursor.getColumnIndexOrThrow(valueColumn);
                int dataTypeColumnIndex = cursor.getColumnIndexOrThrow(dataTypeColumn);

                tempStatCache.setKey(cursor.getString(keyColumnIndex));
                tempStatCache.setCreateTime(cursor.getLong(createColumnIndex));
                tempStatCache.setPriority(cursor.getInt(priorityColumnIndex));
                tempStatCache.setValue(cursor.getBlob(valueColumnIndex));
                tempStatCache.setDataType(cursor.getInt(dataTypeColumnIndex));
                result.add(tempStatCache);
            } catch (Exception e) {
                LogRouter.info("BLiveStatisSDK", "getStatCacheData error:" + e.getMessage());
            }
        }
        cursor.close();

        // Records in pendingInserts are not on disk yet, so they are added from memory, and the
        // queue then orders everything by StatCacheDao.compareTo.
        if (containMemoryData && !pendingInserts.isEmpty()) {
            result.addAll(pendingInserts);
        }
        LogSwitch.error("BLiveStatisSDK", "getStatCacheData dataSize is:" + result.size());
        return result;
    }

    static long getDivideTime(int maxLoadCount) {
        // Returns -1 for a non-positive limit, a read error, or a table with fewer than
        // maxLoadCount rows.
        long divideTime = -1;
        if (maxLoadCount <= 0) {
            LogRouter.info("BLiveStatisSDK", "getDivideTime but limit=" + maxLoadCount);
            return divideTime;
        }
        String query = "  SELECT "
                + keyColumn + " ,"
                + createTimeColumn + ", "
                + priorityColumn + ", "
                + valueColumn
                + " FROM stat_cache"
                + " ORDER BY " + createTimeColumn + " DESC "
                + " LIMIT " + maxLoadCount;
        SQLiteDatabase db = StatCacheManager.getReadableDb();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // The last row of the newest-first result is the maxLoadCount-th newest: times 50, 40,
            // 30 and 20 with maxLoadCount 3 give 30. Rows with create_time >= the result number at
            // least maxLoadCount, and more when times tie.
            if (cursor.getCount() >= maxLoadCount) {
                cursor.moveToLast();
                int createColumnIndex = cursor.getColumnIndexOrThrow(createTimeColumn);
                divideTime = cursor.getLong(createColumnIndex);
            }
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "getDivideTime error:" + e.getMessage());
        } finally {
            cursor.close();
        }
        LogSwitch.error("BLiveStatisSDK", "getDivideTime divideTime is:" + divideTime);
        return divideTime;
    }

    static int getDataSize(SQLiteDatabase db) {
        int count = 0;
        if (TextUtils.isEmpty("stat_cache")) {
            return count;
        }

        // Counts every row regardless of priority; 0 comes back for a null cursor or a read error.
        String countQuery = "SELECT count(*) as " + "sizeCount" + " FROM " + "stat_cache";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor == null) {
            LogSwitch.error("BLiveStatisSDK", "dataSizeInDb cursor is null, table:stat_cache");
            return count;
        }
        try {
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("sizeCount"));
            }
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "get db size error:" + e.getMessage() + ",table:stat_cache");
        } finally {
            cursor.close();
        }
        return count;
    }
}
