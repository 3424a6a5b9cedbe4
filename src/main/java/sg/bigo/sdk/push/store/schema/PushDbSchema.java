/*
 * Creates the push_messages table that PushRecord maps to, with an autoincrement _id taken from
 * BaseColumns.
 */
package sg.bigo.sdk.push.store.schema;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PushDbSchema implements BaseColumns {

    public static void createTable(SQLiteDatabase db) {
        // UNIQUE(type,sub_type,seq) mirrors PushRecord.equals, so the database refuses a second
        // row for the same message. origin defaults to -1, like the ContentValues constructor.
        String sql = "CREATE TABLE push_messages("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "origin INTEGER DEFAULT -1,"
                + "type INTEGER NOT NULL, "
                + "sub_type INTEGER NOT NULL, "
                + "seq INTEGER NOT NULL,"
                + "content TEXT,"
                + "time INTEGER DEFAULT 0,"
                + "receive_time INTEGER DEFAULT 0,"
                + "ack_status INTEGER DEFAULT 0,"
                + "UNIQUE(type,sub_type,seq)"
                + ");";

        db.execSQL(sql);
    }


    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
