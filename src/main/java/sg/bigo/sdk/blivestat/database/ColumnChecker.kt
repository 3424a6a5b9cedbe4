/*
 * Checks whether a SQLite table has a column by reading the column names of a query that returns
 * no rows.
 */
package sg.bigo.sdk.blivestat.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import sg.bigo.sdk.blivestat.log.LogRouter

internal object ColumnChecker {
    /**
     * 检查表中是否存在指定列。
     *
     * @param db         数据库对象
     * @param tableName  表名
     * @param columnName 列名
     * @return true 表示存在，false 表示不存在或出错
     */
    fun columnExists(db: SQLiteDatabase, tableName: String, columnName: String): Boolean {
        var cur: Cursor? = null
        var exists = false
        try {
            // LIMIT 0 只取列信息，不读取表数据
            cur = db.rawQuery("SELECT * FROM $tableName LIMIT 0", null)
            if (cur != null) {
                // getColumnIndex returns -1 when the name is absent from the result's columns.
                exists = cur.getColumnIndex(columnName) != -1
            }
        } catch (e: Throwable) {
            LogRouter.info("BLiveStatisSDK", "checkColumnExist error${e.message}")
        } finally {
            if (cur != null && !cur.isClosed) {
                cur.close()
            }
        }
        return exists
    }
}
