/*
 * Defines the Room database that stores DataCache and EventCache rows, keeping one database file
 * per app key and process suffix. Callers get an instance through create, which returns null
 * instead of throwing when the build fails. Callers then reach the tables through the two DAO
 * accessors.
 */
package sg.bigo.sdk.stat.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.monitor.SendMonitor

@Database(entities = [DataCache::class, EventCache::class], version = 3)
abstract class CacheDatabase : RoomDatabase() {

    companion object {

        /**
         * Jumps a version 1 database straight to version 3 by adding eventIds, state and cacheType
         * with defaults. Existing rows then read back with no event ids, as STATE_INIT, and as
         * owned by the database store (CACHE_DB).
         */
        private val MIGRATION_1_3 = object : Migration(1, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE data_cache ADD eventIds TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE data_cache ADD state INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE data_cache ADD cacheType INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Synchronized so concurrent callers do not build at the same time, though each call still
         * builds a new instance. A version 2 database has no registered path to 3, so
         * fallbackToDestructiveMigration drops and recreates its tables.
         */
        @Synchronized
        fun create(context: Context, config: Config, monitor: SendMonitor?): CacheDatabase? {
            val dbName = "stat_db_${config.appKey}_${config.processSuffix}"
            try {
                return Room
                        .databaseBuilder(context.applicationContext, CacheDatabase::class.java, dbName)
                        .fallbackToDestructiveMigration()
                        .addMigrations(MIGRATION_1_3)
                        .build()
            } catch (e: Throwable) {
                monitor?.recordError(e)
                StatLog.error { "Create Database error: $e" }
            }
            return null
        }
    }

    abstract fun getDataCacheDao(): CacheStore

    abstract fun getPrefsCacheDao(): EventStore
}
