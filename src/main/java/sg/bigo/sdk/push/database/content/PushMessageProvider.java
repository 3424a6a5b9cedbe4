/*
 * Serves the push_messages table through ContentProvider calls, with a separate database for each
 * uid. Each operation lazily sets up the Uri matcher and reads the "uid" query parameter. It then
 * asks DatabaseFactory for that uid's database and acts only when the Uri path is exactly
 * push_messages; otherwise it logs and returns -1 or null. buildUri produces Uris of that form,
 * and onCreate runs DatabaseFactory.init, without which no database is returned. Bulk inserts run
 * in one transaction that commits only if every row is written.
 */
package sg.bigo.sdk.push.database.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sg.bigo.common.AppContext;
import sg.bigo.sdk.push.PushSdk;

/**
 * ContentProvider, 提供对push_messages表的增删改查
 */
public class PushMessageProvider extends ContentProvider {

    /**
     * Assigned once, inside initUriMatcher, in the same locked block that sets authority.
     */
    private static UriMatcher uriMatcher;

    /**
     * Volatile so the unlocked null test in initUriMatcher can read it; a non-null value means
     * setup has already run.
     */
    private static volatile String authority;

    /**
     * Called at the top of every entry point, including the static helpers, so the matcher exists
     * even when they run before onCreate. For package "com.example.app" the authority becomes
     * "com.example.app.content.provider.pushmsg".
     */
    private static void initUriMatcher(Context context) {
        if (authority == null) {
            synchronized (PushMessageProvider.class) {
                if (authority == null) {
                    authority = context.getPackageName() + ".content.provider.pushmsg";
                    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                    // UriMatcher matches on authority and path only, so the uid query parameter
                    // does not affect matching; any other path gives NO_MATCH and reaches the
                    // default branches.
                    uriMatcher.addURI(authority, "push_messages", 1);
                }
            }
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        initUriMatcher(PushSdk.getAppContext());
        PushSdk.logDebug("bigo-push", "PushMessageProvider#bulkInsert push_messages table, uri:{" + uri + "}");
        // The database is opened before the Uri is matched, so an unknown path with a valid uid
        // still opens, or switches to, that uid's database.
        SQLiteDatabase db = DatabaseFactory.getDatabase(getUid(uri));
        if (db == null) {
            PushSdk.logError("bigo-push", "PushMessageProvider#bulkInsert data into push_messages table error, db is null.");
            // -1 marks a missing database, apart from 0, which insertNewMessages returns when
            // nothing was kept.
            return -1;
        }
        int retCount = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                retCount = insertNewMessages(db, values);
                break;
            default:
                PushSdk.logError("bigo-push", "PushMessageProvider#bulkInsert push_messages table with unknown uri:" + uri);
                break;
        }
        return retCount;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        initUriMatcher(PushSdk.getAppContext());
        PushSdk.logDebug("bigo-push", "PushMessageProvider#delete push_messages table, uri:{" + uri + "}");
        SQLiteDatabase db = DatabaseFactory.getDatabase(getUid(uri));
        if (db == null) {
            PushSdk.logError("bigo-push", "PushMessageProvider#delete push_messages table error, db is null.");
            return -1;
        }
        int retCount = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every row of this uid's table; the return is the number
                // of rows removed.
                retCount = db.delete("push_messages", selection, selectionArgs);
                break;
            default:
                PushSdk.logError("bigo-push", "PushMessageProvider#delete push_messages table with unknown uri:" + uri);
                break;
        }
        return retCount;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        initUriMatcher(PushSdk.getAppContext());
        switch (uriMatcher.match(uri)) {
            case 1:
                // A directory MIME type, since push_messages is the only Uri and it names the
                // whole table.
                return "vnd.android.cursor.dir/vnd.bigo.push_message";

            default:
                return null;
        }
    }


    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        initUriMatcher(PushSdk.getAppContext());
        PushSdk.logDebug("bigo-push", "PushMessageProvider#insert push_messages table values[" + values + "], uri:{" + uri + "}");
        SQLiteDatabase db = DatabaseFactory.getDatabase(getUid(uri));

        if (db == null) {
            PushSdk.logError("bigo-push", "PushMessageProvider#insert push_messages table error, db is null.");
            return null;
        }
        long rowId;
        switch (uriMatcher.match(uri)) {
            case 1:
                // The "__sql_insert_or_replace__" entry is a flag, not a column: it is read and
                // removed from the caller's ContentValues before the write. When true, replace is
                // used, which removes a row that conflicts on a unique key and then inserts.
                boolean insertOrReplace = false;
                if (values.containsKey("__sql_insert_or_replace__")) {
                    insertOrReplace = values.getAsBoolean("__sql_insert_or_replace__");
                    values.remove("__sql_insert_or_replace__");
                }
                if (insertOrReplace) {
                    rowId = db.replace("push_messages", null, values);
                } else {
                    rowId = db.insert("push_messages", null, values);
                }
                break;
            default:
                PushSdk.logError("bigo-push", "PushMessageProvider#insert push_messages table with unknown uri:" + uri);
                return null;
        }

        Uri retUri = null;
        if (rowId > 0) {
            retUri = ContentUris.withAppendedId(uri, rowId);
        }
        return retUri;
    }

    @Override
    public boolean onCreate() {
        // getContext can be null here, so the SDK's stored context is the fallback.
        Context context = getContext();
        if (context == null) {
            context = PushSdk.getAppContext();
        }
        // Providers can be created before the Application's own startup code, so AppContext and
        // PushSdk get the application context here, but only if neither has been set yet.
        if (AppContext.getContext() == null) {
            AppContext.init((android.app.Application) context.getApplicationContext());
        }
        if (PushSdk.getAppContext() == null) {
            PushSdk.setAppContext(context.getApplicationContext());
        }
        PushSdk.logDebug("bigo-push", "PushMessageProvider#onCreate.");
        initUriMatcher(context);
        // This must run before any getDatabase call, or every operation finds a null database.
        DatabaseFactory.init(context);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        initUriMatcher(PushSdk.getAppContext());
        PushSdk.logDebug("bigo-push", "PushMessageProvider#query push_messages table. uri:{" + uri + "}");
        SQLiteDatabase db = DatabaseFactory.getDatabase(getUid(uri));
        if (db == null) {
            PushSdk.logError("bigo-push", "PushMessageProvider#query push_messages table error, db is null.");
            return null;
        }

        // No projection map is set, so the caller's projection, selection and sort order are
        // passed straight to SQLite.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("push_messages");

        switch (uriMatcher.match(uri)) {
            case 1:
                break;

            default:
                PushSdk.logError("bigo-push", "PushMessageProvider#query push_messages table with unknown uri:" + uri);
                return null;
        }

        // The returned Cursor belongs to the caller, who must close it.
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        initUriMatcher(PushSdk.getAppContext());
        PushSdk.logDebug("bigo-push", "PushMessageProvider#update push_messages table, uri:{" + uri + "}");
        SQLiteDatabase db = DatabaseFactory.getDatabase(getUid(uri));
        if (db == null) {
            PushSdk.logError("bigo-push", "PushMessageProvider#update push_messages table error, db is null.");
            return -1;
        }
        int retCount = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                // Returns the number of rows changed, or 0 when none match.
                retCount = db.update("push_messages", values, selection, selectionArgs);
                break;

            default:
                PushSdk.logError("bigo-push", "PushMessageProvider#update push_messages table with unknown uri:" + uri);
                break;
        }
        return retCount;
    }

    public static Uri buildUri(String uid) {
        initUriMatcher(PushSdk.getAppContext());
        return new Uri.Builder().scheme("content").authority(authority).appendQueryParameter("uid", uid).appendPath("push_messages").build();
    }

    @Nullable
    public static String getUid(Uri uri) {
        return getQueryParameter(uri, "uid");
    }

    /**
     * @param uri uri
     * @param key key
     * @return value
     */
    @Nullable
    private static String getQueryParameter(Uri uri, String key) {
        initUriMatcher(PushSdk.getAppContext());
        if (uri == null) {
            PushSdk.logError("bigo-push", "PushMessageProvider#getQueryParameter, error, uri is null.");
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            PushSdk.logError("bigo-push", "PushMessageProvider#getQueryParameter, error, key is null.");
            return null;
        }
        // Uri.getQueryParameter returns the first decoded value for the key, or null if it is
        // absent.
        String value = uri.getQueryParameter(key);
        PushSdk.logDebug("bigo-push", "PushMessageProvider#getQueryParameter, " + key + "=" + value + ".");
        return value;
    }

    /**
     * All or nothing: every row is written in one transaction, which is committed only when each
     * insert or replace returns a positive row id. With 3 values and 2 successes, rowAdded is 2,
     * which is below 3, so the transaction rolls back and 0 is returned.
     */
    private int insertNewMessages(SQLiteDatabase db, ContentValues[] values) {

        initUriMatcher(PushSdk.getAppContext());
        int rowAdded = 0;
        // A null or empty array returns 0 without opening a transaction.
        if (values == null || values.length <= 0) {
            PushSdk.logError("bigo-push", "PushMessageProvider#insertNewMessages, values is empty.");
            return rowAdded;
        }
        long startTime = SystemClock.elapsedRealtime();
        final int count = values.length;
        try {
            // 启动事务
            db.beginTransaction();
            for (ContentValues value : values) {
                // Each row carries its own insert-or-replace flag, removed from the caller's
                // ContentValues as in insert.
                boolean insertOrReplace = false;
                if (value.containsKey("__sql_insert_or_replace__")) {
                    insertOrReplace = value.getAsBoolean("__sql_insert_or_replace__");
                    value.remove("__sql_insert_or_replace__");
                }
                long rowId;
                if (insertOrReplace) {
                    rowId = db.replace("push_messages", null, value);
                } else {
                    rowId = db.insert("push_messages", null, value);
                }
                if (rowId > 0) {
                    ++rowAdded;
                }
            }
            if (rowAdded >= count) {
                PushSdk.logDebug("bigo-push", "#insertNewMessages, set transaction successful:" + rowAdded);
                db.setTransactionSuccessful();
            } else {
                PushSdk.logError("bigo-push", "PushMessageProvider#insertNewMessages error. count:" + count + ",rowsAdded:" + rowAdded);
                // The rows already written are rolled back by endTransaction, so the reported
                // count is reset to match.
                rowAdded = 0;
            }
        } catch (Exception e) {
            PushSdk.logException("bigo-push", "PushMessageProvider#insertNewMessages error", e);
            // Exceptions are logged and reported to the SDK with error code 7, the row count and
            // the exception text; the rows are rolled back and 0 is returned.
            PushSdk.reportError(7, "count:" + count + ", exception:" + e);
            rowAdded = 0;
        } finally {
            // Failures of endTransaction are only logged, so the method still returns its count
            // instead of throwing.
            try {
                // 事务执行完毕以后就会自动的标记成功或者失败
                db.endTransaction();
            } catch (Exception ex) {
                PushSdk.logException("bigo-push", "PushMessageProvider#insertNewMessages error", ex);
            }
        }
        // elapsedRealtime is sampled around the whole batch, so the log shows its duration
        // together with the requested and kept row counts.
        PushSdk.logInfo("bigo-push", "PushMessageProvider#insertNewMessages use time=" + (SystemClock.elapsedRealtime() - startTime) + ", count:" + count + ",rowsAdded:" + rowAdded);
        return rowAdded;
    }

}
