/*
 * Reads, inserts and deletes rows of the `event_cache` table on behalf of the statistics cache,
 * with every call running in its own database transaction. The constructor builds two reusable
 * statement adapters: one inserts a whole `EventCache` row and the other deletes a row matched by
 * `id`. The query method binds its filters, copies each cursor row into a new `EventCache`, and
 * returns them ordered by priority and then by age. All three operations first reject use from the
 * main thread.
 */
package sg.bigo.sdk.stat.cache;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class EventCacheDao_Impl implements EventStore {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<EventCache> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<EventCache> deletionAdapter;

    public EventCacheDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EventCache>(database) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh id;
                // for example, an event built with id 0 is stored with the next free id, while a
                // nonzero id is inserted as given.
                return "INSERT OR ABORT INTO `event_cache` (`id`,`appKey`,`processName`,`eventId`,`createdTs`,`updatedTs`,`priority`,`event`,`packType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventCache value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getAppKey());
                // A null Java string is bound as SQL NULL, but every column in `event_cache` is
                // NOT NULL, so such a row fails the constraint and the OR ABORT insert throws.
                if (value.getProcessName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getProcessName());
                }
                if (value.getEventId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getEventId());
                }
                stmt.bindLong(5, value.getCreatedTs());
                stmt.bindLong(6, value.getUpdatedTs());
                stmt.bindLong(7, value.getPriority());
                if (value.getEvent() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getEvent());
                }
                if (value.getPackType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPackType());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventCache>(database) {
            @Override
            public String createQuery() {
                // Deletion matches on the primary key only, so the other fields of the passed
                // event are ignored.
                return "DELETE FROM `event_cache` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventCache value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public int deleteEvents(EventCache... events) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // `handleMultiple` sums the rows each statement removed; events whose id is not in the
            // table add 0. For example, three events with only two stored give 2.
            int _total = 0 + this.deletionAdapter.handleMultiple(events);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertEvents(EventCache... eventCache) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // All events go in under one transaction, so if any row aborts, the exception skips
            // `setTransactionSuccessful` and none of the batch is kept.
            this.insertionAdapter.insert(eventCache);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<EventCache> queryEvents(int appKey, String processName, String packType, int count) {
        // Highest priority comes first, and within equal priority the oldest `createdTs` comes
        // first; the LIMIT caps the number of rows returned, so a count of 0 gives an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event_cache WHERE appKey=? AND processName=? AND packType=? ORDER BY priority DESC, createdTs LIMIT ?", 4);
        _statement.bindLong(1, appKey);
        // A null filter is bound as NULL, and `column = NULL` is never true in SQL, so a null
        // process name or pack type matches no rows.
        if (processName == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, processName);
        }
        if (packType == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, packType);
        }
        _statement.bindLong(4, count);
        this.database.assertNotMainThread();
        // The read runs in a transaction so that the rows come from one consistent snapshot even
        // if a write happens during the read.
        this.database.beginTransaction();
        try {
            Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
            try {
                // Column positions are looked up once by name, because `SELECT *` does not fix
                // their order, and then reused for every row.
                int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
                int _cursorIndexOfProcessName = CursorUtil.getColumnIndexOrThrow(_cursor, "processName");
                int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
                int _cursorIndexOfCreatedTs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTs");
                int _cursorIndexOfUpdatedTs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTs");
                int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
                int _cursorIndexOfPackType = CursorUtil.getColumnIndexOrThrow(_cursor, "packType");
                List<EventCache> _result = new ArrayList(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    EventCache _item = new EventCache(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfAppKey), _cursor.getString(_cursorIndexOfProcessName), _cursor.getString(_cursorIndexOfEventId), _cursor.getLong(_cursorIndexOfCreatedTs), _cursor.getLong(_cursorIndexOfUpdatedTs), _cursor.getInt(_cursorIndexOfPriority), _cursor.getString(_cursorIndexOfEvent), _cursor.getString(_cursorIndexOfPackType));
                    _result.add(_item);
                }
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed and the pooled statement released even if building the list
                // throws, so neither is leaked.
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }
}
