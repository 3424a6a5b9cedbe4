/*
 * Persists lists of events in app-private SharedPreferences by serialising each list with Java
 * object serialisation and storing the result as a Base64 string. BigoCommonEvent lists and
 * CacheEvent lists live in two separate preference files, both keyed by buildKey(table, key), so
 * save, load and clear calls must pass the same table and key to reach the same entry. Loads
 * return null when nothing is stored or decoding fails. A separate preference file holds the last
 * DAU report time.
 */
package sg.bigo.sdk.blivestat.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import sg.bigo.sdk.blivestat.info.BigoCommonEvent;
import sg.bigo.sdk.blivestat.info.eventstat.CacheEvent;

public class EventStorage {
    private static final String COMMON_EVENTS_PREFERENCE_NAME = "GeneralEventsPref";
    private static final String CACHE_EVENTS_PREFERENCE_NAME = "CacheEventsPref";
    private static final String COMMON_EVENTS_KEY = "common_events";

    /**
     * The prefix, table and key are joined as text, so table "010106001" with key 2 gives
     * "common_events0101060012"; a null table becomes the text null.
     */
    private static String buildKey(String table, int key) {
        return COMMON_EVENTS_KEY + table + key;
    }

    public static void clearGeneralEvents(Context context, String table, int key) {
        if (context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(COMMON_EVENTS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // Only the entry for this table and key is removed. apply makes the change in memory at
        // once and writes it to disk in the background.
        editor.remove(buildKey(table, key)).apply();
    }

    public static void clearCacheEvents(Context context, String table, int key) {
        if (context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(CACHE_EVENTS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.remove(buildKey(table, key)).apply();
    }

    /**
     * Writes to the general-events file. A null context or a null or empty list returns without
     * touching storage, so saving an empty list does not clear an earlier entry;
     * clearGeneralEvents does that.
     */
    public static void saveGeneralEvents(Context context, List<BigoCommonEvent> events, String table, int key) {
        if (context == null) {
            return;
        }

        if (events == null || events.isEmpty()) {
            return;
        }
        String encodeResult = null;
        ObjectOutputStream oos = null;
        // Every element must be serialisable. If writing fails, encodeResult stays null and the
        // stored entry is left as it was.
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bao);
            oos.writeObject(events);
            oos.flush();
            encodeResult = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            // ignore
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e1) {
                    // ignore
                }
            }
        }

        // The whole list replaces any earlier entry under the same key; nothing is appended.
        if (!TextUtils.isEmpty(encodeResult)) {
            SharedPreferences pref = context.getSharedPreferences(COMMON_EVENTS_PREFERENCE_NAME, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString(buildKey(table, key), encodeResult).apply();
        }
    }

    /**
     * Follows the same steps as saveGeneralEvents but writes into the cache-events file, so the
     * two kinds never share an entry even when table and key are equal.
     */
    public static void saveCacheEvents(Context context, List<CacheEvent> events, String table, int key) {
        if (context == null) {
            return;
        }

        if (events == null || events.isEmpty()) {
            return;
        }
        String encodeResult = null;
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bao);
            oos.writeObject(events);
            oos.flush();
            encodeResult = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            // ignore
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e1) {
                    // ignore
                }
            }
        }

        if (!TextUtils.isEmpty(encodeResult)) {
            SharedPreferences pref = context.getSharedPreferences(CACHE_EVENTS_PREFERENCE_NAME, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString(buildKey(table, key), encodeResult).apply();
        }
    }
    
    /**
     * Returns null for a null context, a missing or empty entry, or any decode or deserialisation
     * error, so callers cannot tell these cases apart; otherwise it returns the list as saved by
     * saveGeneralEvents.
     */
    public static List<BigoCommonEvent> loadGeneralEvents(Context context, String table, int key) {
        if (context == null) {
            return null;
        }

        SharedPreferences pref = context.getSharedPreferences(COMMON_EVENTS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String commonEventsStr = pref.getString(buildKey(table, key), null);

        if (TextUtils.isEmpty(commonEventsStr)) {
            return null;
        }

        ObjectInputStream ois = null;
        List<BigoCommonEvent> events = null;
        try {
            byte[] buffer = Base64.decode(commonEventsStr, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ois = new ObjectInputStream(bais);
            // The cast is unchecked, so element types are not verified here and a wrong type shows
            // up only when an element is used.
            events = (List<BigoCommonEvent>) ois.readObject();
        } catch (Exception e) {
            // ignore
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return events;
    }

    /**
     * Reads the cache-events file using the same null-returning rules as loadGeneralEvents.
     */
    public static List<CacheEvent> loadCacheEvents(Context context, String table, int key) {
        if (context == null) {
            return null;
        }

        SharedPreferences pref = context.getSharedPreferences(CACHE_EVENTS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String commonEventsStr = pref.getString(buildKey(table, key), null);

        if (TextUtils.isEmpty(commonEventsStr)) {
            return null;
        }

        ObjectInputStream ois = null;
        List<CacheEvent> events = null;
        try {
            byte[] buffer = Base64.decode(commonEventsStr, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ois = new ObjectInputStream(bais);
            events = (List<CacheEvent>) ois.readObject();
        } catch (Exception e) {
            // ignore
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return events;

    }

    /**
     * Stores the time under dau_last_report_time in the BLivePreference file, separate from both
     * event files; a null context writes nothing.
     */
    public static void saveDauReportTime(Context context, long currentTime) {
        if(context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("BLivePreference", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putLong("dau_last_report_time", currentTime);
        editor.apply();
    }
}
