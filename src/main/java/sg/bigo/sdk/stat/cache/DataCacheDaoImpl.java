/*
 * Stores, reads, updates and prunes DataCache rows in the data_cache table through Room's adapter
 * and statement helpers. The constructor builds the SQL helpers once, and every call reuses them
 * against the same database. Reads map each row column by column into a new DataCache in a fixed
 * argument order. Rows whose state is 1 are kept apart: loadAll and getSendingCount see only those
 * rows, while query skips them. Pruning works by priority and age, and each operation runs in its
 * own transaction, so each call commits or rolls back alone.
 */
package sg.bigo.sdk.stat.cache;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style access to the data_cache table. Every method runs its work between beginTransaction
 * and an endTransaction in a finally, and setTransactionSuccessful is reached only when the body
 * did not throw.
 */
public final class DataCacheDaoImpl implements CacheStore {
    /**
     * Every adapter and statement below is bound to this database, and every method opens and
     * closes its transaction on it.
     */
    private final RoomDatabase db;
    private final EntityInsertionAdapter<DataCache> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<DataCache> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<DataCache> updateAdapter;
    /**
     * One compiled DELETE is shared by all calls; each use must acquire it, bind all six
     * parameters and release it.
     */
    private final SharedSQLiteStatement deleteExpiredStatement;

    public DataCacheDaoImpl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        // INSERT OR ABORT makes a constraint conflict, such as an id already in the table, fail
        // the statement with an exception instead of replacing the row. Through nullif(?, 0), an
        // id of 0 is written as NULL so the table assigns one, and any other id is stored as
        // given.
        this.insertAdapter = new EntityInsertionAdapter<DataCache>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `data_cache` (`id`,`appKey`,`processName`,`msgid`,`createdTs`,`updatedTs`,`priority`,`uri`,`dataLength`,`packType`,`eventIds`,`data`,`sender`,`state`,`cacheType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DataCache dataCache) {
                // Bind positions 1 to 15 must follow the column order in createQuery exactly; a
                // shift would store values in the wrong columns.
                statement.bindLong(1, dataCache.getId());
                statement.bindLong(2, dataCache.getAppKey());
                // Nullable text and blob fields are bound with bindNull explicitly, because the
                // Android statement rejects a null value passed to bindString or bindBlob.
                if (dataCache.getProcessName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, dataCache.getProcessName());
                }
                statement.bindLong(4, dataCache.getMsgid());
                statement.bindLong(5, dataCache.getCreatedTs());
                statement.bindLong(6, dataCache.getUpdatedTs());
                statement.bindLong(7, dataCache.getPriority());
                statement.bindLong(8, dataCache.getUri());
                statement.bindLong(9, dataCache.getDataLength());
                if (dataCache.getPackType() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, dataCache.getPackType());
                }
                if (dataCache.getEventIds() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, dataCache.getEventIds());
                }
                if (dataCache.getData() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindBlob(12, dataCache.getData());
                }
                if (dataCache.getSender() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, dataCache.getSender());
                }
                statement.bindLong(14, dataCache.getState());
                statement.bindLong(15, dataCache.getCacheType());
            }
        };
        // Only the id is bound, so the other fields of the given DataCache play no part in which
        // row is removed.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DataCache>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `data_cache` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DataCache dataCache) {
                statement.bindLong(1, dataCache.getId());
            }
        };
        // Rewrites all 15 columns of the row whose id matches. OR ABORT turns a constraint
        // conflict into an exception rather than a silent change.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DataCache>(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `data_cache` SET `id` = ?,`appKey` = ?,`processName` = ?,`msgid` = ?,`createdTs` = ?,`updatedTs` = ?,`priority` = ?,`uri` = ?,`dataLength` = ?,`packType` = ?,`eventIds` = ?,`data` = ?,`sender` = ?,`state` = ?,`cacheType` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DataCache dataCache) {
                statement.bindLong(1, dataCache.getId());
                statement.bindLong(2, dataCache.getAppKey());
                if (dataCache.getProcessName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, dataCache.getProcessName());
                }
                statement.bindLong(4, dataCache.getMsgid());
                statement.bindLong(5, dataCache.getCreatedTs());
                statement.bindLong(6, dataCache.getUpdatedTs());
                statement.bindLong(7, dataCache.getPriority());
                statement.bindLong(8, dataCache.getUri());
                statement.bindLong(9, dataCache.getDataLength());
                if (dataCache.getPackType() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, dataCache.getPackType());
                }
                if (dataCache.getEventIds() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, dataCache.getEventIds());
                }
                if (dataCache.getData() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindBlob(12, dataCache.getData());
                }
                if (dataCache.getSender() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, dataCache.getSender());
                }
                statement.bindLong(14, dataCache.getState());
                statement.bindLong(15, dataCache.getCacheType());
                // Parameter 16 feeds the WHERE clause. It carries the same id as parameter 1, so
                // the row keeps its id and only the other columns change.
                statement.bindLong(16, dataCache.getId());
            }
        };
        // Removes caches up to a priority that are too old, or beyond the newest `limit` entries of that priority range
        this.deleteExpiredStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // AND binds tighter than OR, so this is two separate tests on rows with priority
                // <= ?. Example: priority 2, now 1000, maxAge 300, limit 2 deletes every priority
                // 0 to 2 row with createdTs below 700. It also deletes all but the two rows ranked
                // first by priority, then by newest createdTs. Rows above priority 2 are never
                // touched.
                return "DELETE FROM data_cache WHERE priority <= ? AND (? - createdTs) > ? \n        OR priority <=? AND id NOT IN (SELECT id FROM data_cache WHERE priority<=? ORDER BY priority DESC, createdTs DESC LIMIT ?)";
            }
        };
    }

    @Override
    public void saveAll(DataCache... dataCaches) {
        // Room's guard that throws if this blocking call is made inside a suspending transaction.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The whole varargs batch is inserted inside one transaction, so an abort on any
            // element rolls back every row of the batch. An empty array inserts nothing and still
            // commits.
            this.insertAdapter.insert(dataCaches);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int getCount() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(1) FROM data_cache", 0);
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.db, query, false, null);
            try {
                // A cursor with no first row yields 0 rather than throwing; count(1) normally
                // returns one row anyway.
                int result = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                this.db.setTransactionSuccessful();
                return result;
            } finally {
                cursor.close();
                // The cursor is closed before the query goes back to Room's pool, on both the
                // normal and the exception path. Releasing it earlier would let another caller
                // rebind it while the cursor still used it.
                query.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<DataCache> loadAll() {
        // Selects only rows with state 1. query excludes the same rows, so the two reads never
        // return a row in common.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM data_cache WHERE state = 1", 0);
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.db, query, false, null);
            try {
                // Each index lookup throws if the column is absent, so a schema mismatch fails
                // before any row is read.
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int appKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appKey");
                int processNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "processName");
                int msgidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "msgid");
                int createdTsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdTs");
                int updatedTsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedTs");
                int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
                int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
                int dataLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataLength");
                int packTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "packType");
                int eventIdsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventIds");
                int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
                int senderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender");
                int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
                int cacheTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cacheType");
                // The list is pre-sized to the cursor's row count, so it is not resized while
                // being filled.
                ArrayList<DataCache> arrayList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // The constructor arguments follow the entity's column order. A NULL text or
                    // blob column becomes null, while a NULL integer column comes back as 0 from
                    // the cursor.
                    arrayList.add(new DataCache(cursor.getInt(idIndex), cursor.getInt(appKeyIndex), cursor.getString(processNameIndex), cursor.getLong(msgidIndex), cursor.getLong(createdTsIndex), cursor.getLong(updatedTsIndex), cursor.getInt(priorityIndex), cursor.getInt(uriIndex), cursor.getLong(dataLengthIndex), cursor.getString(packTypeIndex), cursor.getString(eventIdsIndex), cursor.getBlob(dataIndex), cursor.getString(senderIndex), cursor.getInt(stateIndex), cursor.getInt(cacheTypeIndex)));
                }
                this.db.setTransactionSuccessful();
                return arrayList;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<DataCache> query(int appKey, String processName, int minPriority, int limit) {
        // Returns rows of one appKey and processName whose state is not 1 and whose priority is at
        // least minPriority. Ordering is highest priority first and, within a priority, oldest
        // updatedTs first, capped at limit. Example: priorities 5, 5 and 2 with limit 2 give the
        // two priority 5 rows, the less recently updated one first. SQLite treats a negative LIMIT
        // as no limit.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM data_cache WHERE appKey=? AND processName=? AND state!=1 AND priority >= ? ORDER BY priority DESC,updatedTs LIMIT ?", 4);
        query.bindLong(1, appKey);
        if (processName == null) {
            // A null processName is bound as NULL, and processName = NULL is never true in SQL, so
            // the query then returns an empty list.
            query.bindNull(2);
        } else {
            query.bindString(2, processName);
        }
        query.bindLong(3, minPriority);
        query.bindLong(4, limit);
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.db, query, false, null);
            try {
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int appKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appKey");
                int processNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "processName");
                int msgidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "msgid");
                int createdTsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdTs");
                int updatedTsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedTs");
                int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
                int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
                int dataLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataLength");
                int packTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "packType");
                int eventIdsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventIds");
                int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
                int senderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender");
                int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
                int cacheTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cacheType");
                ArrayList<DataCache> arrayList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    arrayList.add(new DataCache(cursor.getInt(idIndex), cursor.getInt(appKeyIndex), cursor.getString(processNameIndex), cursor.getLong(msgidIndex), cursor.getLong(createdTsIndex), cursor.getLong(updatedTsIndex), cursor.getInt(priorityIndex), cursor.getInt(uriIndex), cursor.getLong(dataLengthIndex), cursor.getString(packTypeIndex), cursor.getString(eventIdsIndex), cursor.getBlob(dataIndex), cursor.getString(senderIndex), cursor.getInt(stateIndex), cursor.getInt(cacheTypeIndex)));
                }
                this.db.setTransactionSuccessful();
                return arrayList;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int getSendingCount() {
        // Counts the same state 1 rows that loadAll returns, without building the objects.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(1) FROM data_cache WHERE state = 1", 0);
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.db, query, false, null);
            try {
                int result = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                this.db.setTransactionSuccessful();
                return result;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int delete(DataCache dataCache) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle reports how many rows were removed: 0 when no row has this id, otherwise 1
            // because the match is on id.
            int deleted = this.deleteAdapter.handle(dataCache) + 0;
            this.db.setTransactionSuccessful();
            return deleted;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void save(DataCache dataCache) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Only updates an existing row and never inserts one. If no row has this id, nothing
            // changes, and the affected count from handle is discarded.
            this.updateAdapter.handle(dataCache);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteByTime(int priority, long now, long maxAge, int limit) {
        this.db.assertNotSuspendingTransaction();
        // The shared statement is acquired and fully bound before the transaction starts. Any
        // failure after acquisition still reaches the release in the finally block.
        SupportSQLiteStatement statement = this.deleteExpiredStatement.acquire();
        // Priority is widened to long once and bound to all three priority placeholders, 1, 4 and
        // 5, so both branches of the DELETE and its subquery use the same cut-off.
        long priorityValue = priority;
        statement.bindLong(1, priorityValue);
        statement.bindLong(2, now);
        statement.bindLong(3, maxAge);
        statement.bindLong(4, priorityValue);
        statement.bindLong(5, priorityValue);
        statement.bindLong(6, limit);
        this.db.beginTransaction();
        try {
            // Returns the number of rows the DELETE removed, counted over both branches; a row
            // matching both is counted once.
            int updated = statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return updated;
        } finally {
            this.db.endTransaction();
            // The statement is handed back only after endTransaction, and on every path including a thrown
            // exception. Skipping this would keep later callers from reusing it.
            this.deleteExpiredStatement.release(statement);
        }
    }
}
