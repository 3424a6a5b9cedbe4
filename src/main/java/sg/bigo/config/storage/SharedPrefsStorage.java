/*
 * Backs Storage with one private SharedPreferences file named at construction, and getAll returns
 * that file's full contents. NullStorage is the empty variant: its getAll returns null, so readers
 * treat it as having no entries.
 */
package sg.bigo.config.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 使用SharedPreferences的实现
 */
public class SharedPrefsStorage extends Storage {

    private SharedPreferences prefs;
    private String name;

    SharedPrefsStorage(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.name = name;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("BaseFileStorageImpl{");
        sb.append("name='").append(name).append('\'');
        // Prints every stored pair, so the string grows with the file's contents.
        sb.append(", sf=").append(prefs != null ? prefs.getAll() : "");
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public static class NullStorage extends Storage {

        @Override
        public Map<String, ?> getAll() {
            return null;
        }
    }
}
