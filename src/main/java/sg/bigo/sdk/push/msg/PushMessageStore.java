/*
 * Keeps push message records for each user in a content provider and lets callers check whether
 * records already exist, list unacknowledged ones, mark them acknowledged, insert new ones and
 * delete old acknowledged ones. Each public method turns the UidWrapper into its database uid
 * string and passes it to a private overload. That overload builds the uid's URI, acquires a
 * ContentProviderClient, runs one query, update, insert or delete, and releases the client in a
 * finally block. Failures are logged and, for some, reported; they come back as empty, null or
 * false results rather than as exceptions. ensureProviderPost shares the static providerReady flag
 * and makes sure the provider has been acquired once on the main thread before worker tasks run.
 */
package sg.bigo.sdk.push.msg;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.UidWrapper;
import sg.bigo.sdk.push.database.content.PushMessageProvider;
import sg.bigo.sdk.push.msg.model.PushRecord;

/**
 * 推送消息数据库的基本操作
 */
public class PushMessageStore {

    private static final String TAG = "bigo-push";

    /**
     * Codes passed to PushSdk.reportError. 11 and 1 tell apart a null client on the main thread
     * from one on a worker, and 121 to 125 mark each stage at which insertPushMsg can fail.
     */
    private static final int ACQUIRE_PROVIDER_ERROR_MAIN = 11;
    private static final int ACQUIRE_PROVIDER_ERROR_BACKGROUND = 1;
    private static final int ERROR_CODE_INSERT_PUSH_MSG_NO_CONTEXT = 121;
    private static final int ERROR_CODE_INSERT_PUSH_MSG_NO_URI = 122;
    private static final int ERROR_CODE_INSERT_PUSH_MSG_NO_CLIENT = 123;
    private static final int ERROR_CODE_INSERT_PUSH_MSG_EXCEPTION = 124;
    private static final int ERROR_CODE_INSERT_PUSH_MSG_NO_ROW = 125;

    /**
     * Set once the main-thread warm-up has run and never cleared. It is volatile because the main
     * thread writes it and the threads calling ensureProviderPost read it.
     */
    private static volatile boolean providerReady = false;

    /**
     * Returns null when the resolver gives no client or throws, after logging and reporting it. A
     * non-null client must be released by the caller.
     */
    private static ContentProviderClient acquireProvider(@NonNull Context context, @NonNull Uri uri, boolean isMain) {
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireContentProviderClient(uri);
            if (client == null) {
                if (isMain) {
                    PushSdk.reportError(ACQUIRE_PROVIDER_ERROR_MAIN, "provider is null in main thread");
                } else {
                    PushSdk.reportError(ACQUIRE_PROVIDER_ERROR_BACKGROUND, "provider is null in worker thread");
                }

                PushSdk.logError(TAG, "ensureProvider, Failed to acquire provider info, isMain=" + isMain + ", uri=" + uri);
            }
        } catch (Exception e) {
            // An exception is reported under the background code even when isMain is true, so code
            // 11 appears only for a null client on the main thread.
            PushSdk.reportError(ACQUIRE_PROVIDER_ERROR_BACKGROUND, e.getMessage());
            PushSdk.logException(TAG, "ensureProvider error.", e);
        }

        return client;
    }

    /**
     * 确保provider已初始化
     */
    public static void ensureProviderPost(@NonNull final Context context, @NonNull final Handler handler, @NonNull final Runnable task) {
        final Looper looper = handler.getLooper();
        // A handler whose looper has quit cannot run the task, so the task is dropped here with
        // only a log line.
        if (looper == null) {
            PushSdk.logError(TAG, "ensureProviderPost handler looper is null.");
            return;
        }

        // After the warm-up has run once, tasks go straight to the handler without going through
        // the main thread again.
        if (providerReady) {
            handler.post(task);
            return;
        }

        // For a handler off the main looper, the provider is first acquired on the main thread
        // using the fixed uid "1", then the client is released at once. Only after that is the
        // task posted to the worker handler, so the task runs after the warm-up.
        if (Looper.getMainLooper() != looper) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = PushMessageProvider.buildUri("1");
                    ContentProviderClient client = acquireProvider(context, uri, true);

                    PushSdk.logInfo(TAG, "ensureProviderPost ensure provider on main thread, providerClient=" + client);
                    if (client != null) {
                        client.release();
                    }
                    // Set whether or not a client was obtained, so a failed warm-up is not tried
                    // again by later calls.
                    providerReady = true;
                    handler.post(task);
                }
            });
        } else {
            // A main-looper handler gets its task with no warm-up, and providerReady stays false,
            // so a later call from a worker handler still warms up the provider.
            PushSdk.logInfo(TAG, "ensureProviderPost handler is on main thread.");
            handler.post(task);
        }
    }

    /**
     * 查询数据库中是否已经存在当前的消息
     * @param context 上下文
     * @param messages 可能已经存在的消息列表
     * @return 已经存在的消息列表
     */
    public static Set<PushRecord> queryExistMsgs(Context context, UidWrapper wrapper, LinkedHashSet<PushRecord> messages) {
        return queryExistMsgs(context, wrapper.dbUidString(), messages);
    }
    /**
     * Returns the stored rows that match any given record on type, sub_type and seq. Every failure
     * gives an empty set, so an empty result cannot tell "none stored" apart from "query failed".
     */
    private static Set<PushRecord> queryExistMsgs(Context context, String uid,LinkedHashSet<PushRecord> messages) {
        PushSdk.logInfo(TAG, "queryExistMsgs uid=" + uid);
        Set<PushRecord> existMessages = new LinkedHashSet<>();
        if (context == null) {
            PushSdk.logError(TAG, "queryExistMsgs context is null.");
            return existMessages;
        }

        if (messages == null || messages.isEmpty()) {
            PushSdk.logError(TAG, "queryExistMsgs messages is empty.");
            return existMessages;
        }

        Uri uri = PushMessageProvider.buildUri(uid);
        if (uri == null) {
            PushSdk.logError(TAG, "queryExistMsgs uri is null.");
            return existMessages;
        }

        ContentProviderClient client = acquireWorkerProvider(context, uri);
        if (client == null) {
            PushSdk.logError(TAG, "queryExistMsgs error, providerClient is null.");
            return existMessages;
        }

        // Builds one OR of ANDed groups with the values written inline. For example, records
        // (1,2,10) and (1,3,11) give "(type=1 AND sub_type=2 AND seq=10) OR (type=1 AND sub_type=3
        // AND seq=11)". The early return on an empty set keeps this clause from being empty.
        StringBuilder where = new StringBuilder();
        for (PushRecord msg : messages) {
            if (where.length() > 0) {
                where.append(" OR ");
            }

            where.append("(");
            where.append("type").append("=").append(msg.type).append(" AND ");
            where.append("sub_type").append("=").append(msg.subType).append(" AND ");
            where.append("seq").append("=").append(msg.seq);
            where.append(")");
        }

        Cursor cursor = null;
        try {
            cursor = client.query(uri, null, where.toString(), null, null);

            // moveToFirst is false for an empty cursor, which skips the do-while so it never reads
            // a row that is not there.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    existMessages.add(new PushRecord(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows read before the exception are thrown away, so the caller gets an empty set and
            // never a partial one.
            existMessages = new LinkedHashSet<>();
            PushSdk.logException(TAG, "queryExistMsgs error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Runs on every path after the client was acquired, so the client is released exactly
            // once per call.
            client.release();
        }


        return existMessages;
    }

    private static ContentProviderClient acquireWorkerProvider(@NonNull Context context, @NonNull Uri uri) {
        return acquireProvider(context, uri, false);
    }

    /**
     * 查询尚未ACK的push消息
     * @param context 上下文
     * @return 尚未ACK的push消息列表
     */
    public static List<PushRecord> queryUnAckPushMsgs(Context context, UidWrapper wrapper) {
        return queryUnAckPushMsgs(context, wrapper.dbUidString());
    }
    /**
     * Unlike queryExistMsgs, this returns null on any failure and an empty list when nothing
     * matches, so callers can tell the two apart.
     */
    private static List<PushRecord> queryUnAckPushMsgs(Context context, String uid) {
        PushSdk.logInfo(TAG, "queryUnAckPushMsgs uid=" + uid);
        if (context == null) {
            PushSdk.logError(TAG, "queryUnAckPushMsgs context is null.");
            return null;
        }

        Uri uri = PushMessageProvider.buildUri(uid);
        if (uri == null) {
            PushSdk.logError(TAG, "queryUnAckPushMsgs uri is null.");
            return null;
        }

        ContentProviderClient client = acquireWorkerProvider(context, uri);
        if (client == null) {
            PushSdk.logError(TAG, "queryUnAckPushMsgs error, providerClient is null.");
            return null;
        }

        Cursor cursor = null;
        // Selects every row whose ack_status is anything other than 1. Under SQL comparison rules,
        // a row with a NULL ack_status does not match.
        String where = "ack_status <> 1";

        try {
            cursor = client.query(uri, null, where, null, null);
            List<PushRecord> unAckPushMessages = new ArrayList<PushRecord>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    unAckPushMessages.add(new PushRecord(cursor));
                } while (cursor.moveToNext());
            }

            return unAckPushMessages;

        } catch (Exception e) {
            PushSdk.logException(TAG, "queryUnAckPushMsgs error", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            client.release();
        }
    }

    /**
     * 标记push消息已经ACK
     * @param context 上下文
     * @param messages 待标记为已经ACK的消息列表
     * @return 是否标记成功
     */
    public static boolean markPushMsgAck(Context context, UidWrapper wrapper, LinkedHashSet<PushRecord> messages) {
        return markPushMsgAck(context, wrapper.dbUidString(), messages);
    }

    /**
     * Marks all given records in a single update that uses the same OR clause as queryExistMsgs.
     * It returns true if at least one row changed, even when some records had no stored row.
     */
    private static boolean markPushMsgAck(Context context, String uid, LinkedHashSet<PushRecord> messages) {
        PushSdk.logInfo(TAG, "markPushMsgAck uid=" + uid);
        if (context == null) {
            PushSdk.logError(TAG, "markPushMsgAck context is null.");
            return false;
        }

        if (messages == null || messages.isEmpty()) {
            PushSdk.logError(TAG, "markPushMsgAck messages is empty.");
            return false;
        }

        Uri uri = PushMessageProvider.buildUri(uid);
        if (uri == null) {
            PushSdk.logError(TAG, "markPushMsgAck uri is null.");
            return false;
        }

        ContentProviderClient client = acquireWorkerProvider(context, uri);
        if (client == null) {
            PushSdk.logError(TAG, "markPushMsgAck error, providerClient is null.");
            return false;
        }

        StringBuilder where = new StringBuilder();
        for (PushRecord msg : messages) {
            if (where.length() > 0) {
                where.append(" OR ");
            }

            where.append("(");
            where.append("type").append("=").append(msg.type).append(" AND ");
            where.append("sub_type").append("=").append(msg.subType).append(" AND ");
            where.append("seq").append("=").append(msg.seq);
            where.append(")");
        }

        ContentValues ackValues = new ContentValues();
        // The value 1 is the one queryUnAckPushMsgs leaves out and deleteExpirePushMessages
        // requires, so once marked, a row drops out of the unacked list and can later be deleted.
        ackValues.put("ack_status", 1);

        try {
            int count = client.update(uri, ackValues, where.toString(), null);
            return count > 0;
        } catch (Exception e) {
            PushSdk.logException(TAG, "markPushMsgAck error", e);
        } finally {
            client.release();
        }

        return false;
    }

    /**
     * 标记push消息已经ACK
     * @param context 上下文
     * @return 是否标记成功
     */
    public static boolean markPushMsgAckBySeq(Context context, UidWrapper wrapper, int type, int subType, long seq) {
        return markPushMsgAckBySeq(context, wrapper.dbUidString(), type, subType, seq);
    }
    /**
     * Single-record form of markPushMsgAck that matches one exact type, sub_type and seq. For
     * example, (2,0,99) gives "type=2 AND sub_type=0 AND seq=99". It returns false when no row
     * matches.
     */
    private static boolean markPushMsgAckBySeq(Context context, String uid, int type, int subType, long seq) {
        PushSdk.logInfo(TAG, "markPushMsgAck uid=" + uid + ", type=" + type + ", subType=" + subType + ", seqId=" + seq);
        if (context == null) {
            PushSdk.logError(TAG, "markPushMsgAck context is null.");
            return false;
        }

        Uri uri = PushMessageProvider.buildUri(uid);
        if (uri == null) {
            PushSdk.logError(TAG, "markPushMsgAck uri is null.");
            return false;
        }

        ContentProviderClient client = acquireWorkerProvider(context, uri);
        if (client == null) {
            PushSdk.logError(TAG, "markPushMsgAck error, providerClient is null.");
            return false;
        }

        ContentValues ackValues = new ContentValues();
        ackValues.put("ack_status", 1);

        try {
            int count = client.update(uri, ackValues, "type=" + type + " AND sub_type=" + subType + " AND seq=" + seq, null);
            return count > 0;
        } catch (Exception e) {
            PushSdk.logException(TAG, "markPushMsgAck error", e);
        } finally {
            client.release();
        }

        return false;
    }

    /**
     * 新增消息
     * @param context 上下文
     * @param pushMessage 新增消息
     * @return true 新增成功，false 新增失败
     */
    public static boolean insertPushMsg(Context context, UidWrapper wrapper, PushRecord pushMessage) {
        return insertPushMsg(context, wrapper.dbUidString(), pushMessage);
    }
    /**
     * A null message returns false with only a log line. Every later failure is also reported with
     * its own code, together with the uid and the message's rowId.
     */
    private static boolean insertPushMsg(Context context, String uid, PushRecord pushMessage) {
        PushSdk.logInfo(TAG, "insertPushMsg uid=" + uid + ", pushMessage:[" + pushMessage + "]");
        if (pushMessage == null) {
            PushSdk.logError(TAG, "insertPushMsg pushMessage is null.");
            return false;
        }

        if (context == null) {
            PushSdk.logError(TAG, "insertPushMsg context is null.");
            PushSdk.reportError(ERROR_CODE_INSERT_PUSH_MSG_NO_CONTEXT, "insertPushMsg context is null, uid=" + uid + ", msgId="+ pushMessage.rowId);
            return false;
        }

        Uri uri = PushMessageProvider.buildUri(uid);
        if (uri == null) {
            PushSdk.logError(TAG, "insertPushMsg uri is null.");
            PushSdk.reportError(ERROR_CODE_INSERT_PUSH_MSG_NO_URI, "insertPushMsg uri is null, uid=" + uid + ", msgId="+ pushMessage.rowId);
            return false;
        }

        ContentProviderClient client = acquireWorkerProvider(context, uri);
        if (client == null) {
            PushSdk.logError(TAG, "insertPushMsg error, providerClient is null.");
            PushSdk.reportError(ERROR_CODE_INSERT_PUSH_MSG_NO_CLIENT, "insertPushMsg providerClient is null, uid=" + uid + ", msgId="+ pushMessage.rowId);
            return false;
        }

        ContentValues values = pushMessage.toContentValues();

        boolean isSuccess = false;
        try {
            // Stays 0 when the provider returns a null URI, so that case also counts as a failed
            // insert. Otherwise parseId reads the id from the last path segment, for example a URI
            // ending in "/7" gives 7.
            long rowId = 0;
            Uri insertUri = client.insert(uri, values);
            if (insertUri != null) {
                rowId = ContentUris.parseId(insertUri);
            }

            PushSdk.logInfo(TAG, "insertPushMsg rowId=" + rowId);
            // Only a positive row id counts as success. A returned id of 0 or -1 falls through to
            // error code 125.
            isSuccess = rowId > 0;
            if (!isSuccess) {
                PushSdk.reportError(ERROR_CODE_INSERT_PUSH_MSG_NO_ROW, "insertPushMsg rowId=" + rowId + ", uid=" + uid + ", msgId="+ pushMessage.rowId);
            }
        } catch (Exception e) {
            PushSdk.logException(TAG, "insertPushMsg error", e);
            PushSdk.reportError(ERROR_CODE_INSERT_PUSH_MSG_EXCEPTION, "insertPushMsg exception=" + e + ", uid=" + uid + ", msgId="+ pushMessage.rowId);
        } finally {
            // Released on success, on failure and on exception alike, matching the other
            // operations.
            client.release();
        }

        return isSuccess;
    }

    /**
     *  删除过期的消息
     *  @param context 上下文
     *  @param expireTime 时间戳
     *  @return 是否删除成功
     *  */
    public static boolean deleteExpirePushMessages(Context context, UidWrapper wrapper, int expireTime) {
        return deleteExpirePushMessages(context, wrapper.dbUidString(), expireTime);
    }
    /**
     * Removes old acknowledged rows for one uid. The cutoff is compared directly with the time
     * column, so expireTime must use the same units as the stored time values.
     */
    private static boolean deleteExpirePushMessages(Context context, String uid, int expireTime) {
        PushSdk.logInfo(TAG, "deleteExpirePushMessages uid=" + uid + ", limitTime=" + expireTime);
        if (context == null) {
            PushSdk.logError(TAG, "deleteExpirePushMessages context is null.");
            return false;
        }

        Uri uri = PushMessageProvider.buildUri(uid);
        if (uri == null) {
            PushSdk.logError(TAG, "deleteExpirePushMessages uri is null.");
            return false;
        }

        ContentProviderClient client = acquireWorkerProvider(context, uri);
        if (client == null) {
            PushSdk.logError(TAG, "deleteExpirePushMessages error, providerClient is null.");
            return false;
        }

        try {
            // Deletes only acked rows at or before expireTime. Unacked rows are kept however old they
            // are.
            int deleteMsgCount = client.delete(uri, "time <= " + expireTime + " AND ack_status == 1", null);
            // Zero deleted rows gives false, the same as a failure, so "nothing was old enough"
            // cannot be told apart from an error.
            return  deleteMsgCount > 0 ? true : false;
        } catch (Exception e) {
            PushSdk.logException(TAG, "deleteExpirePushMessages error", e);
        } finally {
            client.release();
        }

        return false;
    }
}
