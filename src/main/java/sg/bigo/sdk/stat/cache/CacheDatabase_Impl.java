/*
 * Backs the statistics cache with a Room-managed SQLite database holding two tables, `data_cache`
 * and `event_cache`, and hands out one lazily built accessor object per table. When the database
 * is first opened, `createOpenHelper` supplies a delegate that creates the tables, checks their
 * layout against the expected columns, and forwards create, open and destructive-migration events
 * to any registered callbacks. `onOpen` stores the live database and starts the invalidation
 * tracker from `createInvalidationTracker`, which watches both tables. The accessors and
 * `clearAllTables` all go through the open helper that this setup builds.
 */
package sg.bigo.sdk.stat.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CacheDatabase_Impl extends CacheDatabase {
    /**
     * Both accessor fields are volatile so the unsynchronized fast-path read in each getter sees
     * an accessor that was fully constructed by another thread.
     */
    private volatile EventStore eventCacheDao;
    private volatile CacheStore dataCacheDao;

    @Override
    public CacheStore getDataCacheDao() {
        // Double-checked locking: the first null check avoids taking the lock once the accessor
        // exists, and the second check inside the lock stops two racing threads from each creating
        // one.
        if (this.dataCacheDao != null) {
            return this.dataCacheDao;
        }
        synchronized (this) {
            if (this.dataCacheDao == null) {
                this.dataCacheDao = new DataCacheDaoImpl(this);
            }
        }
        return this.dataCacheDao;
    }

    @Override
    public EventStore getPrefsCacheDao() {
        if (this.eventCacheDao != null) {
            return this.eventCacheDao;
        }
        synchronized (this) {
            if (this.eventCacheDao == null) {
                this.eventCacheDao = new EventCacheDao_Impl(this);
            }
        }
        return this.eventCacheDao;
    }

    @Override
    public void clearAllTables() {
        // Both deletes run inside one transaction, so if the second fails, `endTransaction` runs
        // without the success mark and the first delete is rolled back too; neither table is left
        // half-cleared.
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            _db.execSQL("DELETE FROM `data_cache`");
            _db.execSQL("DELETE FROM `event_cache`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables and no views, so both maps are empty and the tracker observes
        // only the two named tables.
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "data_cache", "event_cache");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate carries schema version 3; the two hash strings passed after it let the
        // helper compare the stored identity against what this schema expects.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `data_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appKey` INTEGER NOT NULL, `processName` TEXT NOT NULL, `msgid` INTEGER NOT NULL, `createdTs` INTEGER NOT NULL, `updatedTs` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uri` INTEGER NOT NULL, `dataLength` INTEGER NOT NULL, `packType` TEXT NOT NULL, `eventIds` TEXT NOT NULL, `data` BLOB NOT NULL, `sender` TEXT NOT NULL, `state` INTEGER NOT NULL, `cacheType` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `event_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appKey` INTEGER NOT NULL, `processName` TEXT NOT NULL, `eventId` TEXT NOT NULL, `createdTs` INTEGER NOT NULL, `updatedTs` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `event` TEXT NOT NULL, `packType` TEXT NOT NULL)");
                // The master table records the identity hash in the single row with id 42, and
                // INSERT OR REPLACE keeps it to that one row each time tables are created.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ffe337c908dda5270284611b539a377')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `data_cache`");
                _db.execSQL("DROP TABLE IF EXISTS `event_cache`");
                // Callbacks are told after the tables are dropped, so a listener sees a database
                // that has already lost both caches.
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = CacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CacheDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = CacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CacheDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference is stored before the invalidation tracker and callbacks
                // run, since both may use it during this open.
                CacheDatabase_Impl.this.mDatabase = _db;
                CacheDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = CacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CacheDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Any FTS sync triggers are removed before migration steps run so they cannot fire
                // on tables that are being changed.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Every expected column is declared NOT NULL; only `id` has primary-key position
                // 1, and all other columns use 0 to show they are not part of the key.
                HashMap<String, TableInfo.Column> _columnsDataCache = new HashMap(15);
                _columnsDataCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDataCache.put("appKey", new TableInfo.Column("appKey", "INTEGER", true, 0, null, 1));
                _columnsDataCache.put("processName", new TableInfo.Column("processName", "TEXT", true, 0, null, 1));
                _columnsDataCache.put("msgid", new TableInfo.Column("msgid", "INTEGER", true, 0, null, 1));
                _columnsDataCache.put("createdTs", new TableInfo.Column("createdTs", "INTEGER", true, 0, null, 1));
                _columnsDataCache.put("updatedTs", new TableInfo.Column("updatedTs", "INTEGER", true, 0, null, 1));
                _columnsDataCache.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                _columnsDataCache.put("uri", new TableInfo.Column("uri", "INTEGER", true, 0, null, 1));
                _columnsDataCache.put("dataLength", new TableInfo.Column("dataLength", "INTEGER", true, 0, null, 1));
                _columnsDataCache.put("packType", new TableInfo.Column("packType", "TEXT", true, 0, null, 1));
                _columnsDataCache.put("eventIds", new TableInfo.Column("eventIds", "TEXT", true, 0, null, 1));
                _columnsDataCache.put("data", new TableInfo.Column("data", "BLOB", true, 0, null, 1));
                _columnsDataCache.put("sender", new TableInfo.Column("sender", "TEXT", true, 0, null, 1));
                _columnsDataCache.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                _columnsDataCache.put("cacheType", new TableInfo.Column("cacheType", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDataCache = new HashSet(0);
                HashSet<TableInfo.Index> _indicesDataCache = new HashSet(0);
                TableInfo _infoDataCache = new TableInfo("data_cache", _columnsDataCache, _foreignKeysDataCache, _indicesDataCache);
                TableInfo _existingDataCache = TableInfo.read(_db, "data_cache");
                // The check stops at the first mismatching table: if `data_cache` differs,
                // `event_cache` is never read, and the message shows the expected and found
                // layouts side by side.
                if (!_infoDataCache.equals(_existingDataCache)) {
                    return new RoomOpenHelper.ValidationResult(false, "data_cache(sg.bigo.sdk.stat.cache.DataCache).\n Expected:\n" + _infoDataCache + "\n Found:\n" + _existingDataCache);
                }
                HashMap<String, TableInfo.Column> _columnsEventCache = new HashMap(9);
                _columnsEventCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsEventCache.put("appKey", new TableInfo.Column("appKey", "INTEGER", true, 0, null, 1));
                _columnsEventCache.put("processName", new TableInfo.Column("processName", "TEXT", true, 0, null, 1));
                _columnsEventCache.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 0, null, 1));
                _columnsEventCache.put("createdTs", new TableInfo.Column("createdTs", "INTEGER", true, 0, null, 1));
                _columnsEventCache.put("updatedTs", new TableInfo.Column("updatedTs", "INTEGER", true, 0, null, 1));
                _columnsEventCache.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                _columnsEventCache.put("event", new TableInfo.Column("event", "TEXT", true, 0, null, 1));
                _columnsEventCache.put("packType", new TableInfo.Column("packType", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysEventCache = new HashSet(0);
                HashSet<TableInfo.Index> _indicesEventCache = new HashSet(0);
                TableInfo _infoEventCache = new TableInfo("event_cache", _columnsEventCache, _foreignKeysEventCache, _indicesEventCache);
                TableInfo _existingEventCache = TableInfo.read(_db, "event_cache");
                // Success is reported only when both tables match; reaching here means
                // `data_cache` already passed.
                if (_infoEventCache.equals(_existingEventCache)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "event_cache(sg.bigo.sdk.stat.cache.EventCache).\n Expected:\n" + _infoEventCache + "\n Found:\n" + _existingEventCache);
            }
        }, "6ffe337c908dda5270284611b539a377", "5762e8c344517ffee6f5f919fd8f479e");
        // The file name from the configuration and the open callback above are handed to whatever
        // helper factory the configuration supplies.
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        return config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    }
}
