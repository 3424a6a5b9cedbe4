/*
 * Persists simple key-value pairs for Flutter in Android SharedPreferences through a write and a
 * read method-channel call. The suite argument selects a preferences file named "kyiv." plus the
 * suite, "standard" by default, and a write with a null value removes the key.
 */
package sg.bigo.kyiv.bridge2;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import sg.bigo.kyiv.KyivManager;

public class UserDefaultsPlugin {
    public static UserDefaultsPlugin instance = new UserDefaultsPlugin();

    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("userDefaults://write")) {
            String suite = call.argument("suite");
            if (suite == null) {
                suite = "standard";
            }

            String key = call.argument("key");
            if (key == null) {
                result.error("userDefaults://write", "Missing key.", null);
                return;
            }

            Object value = call.argument("value");

            // Requires KyivManager.appContext to be set before any call; the read branch does the
            // same.
            SharedPreferences sharedPreferences = KyivManager.appContext.getSharedPreferences("kyiv." + suite, Context.MODE_PRIVATE);

            if (value == null) {
                sharedPreferences.edit().remove(key).apply();
            } else {
                // Types are checked in this order and only these five are stored; any other value
                // type is skipped, yet the call still reports success.
                if (String.class.isAssignableFrom(value.getClass())) {
                    sharedPreferences.edit().putString(key, (String) value).apply();
                } else if (Boolean.class.isAssignableFrom(value.getClass())) {
                    sharedPreferences.edit().putBoolean(key, (Boolean) value).apply();
                } else if (Double.class.isAssignableFrom(value.getClass())) {
                    // Doubles are stored as float, so precision drops to about seven digits, e.g.
                    // 0.1234567891 reads back as about 0.12345679, and a read returns a Float.
                    sharedPreferences.edit().putFloat(key, ((Double) value).floatValue()).apply();
                } else if (Integer.class.isAssignableFrom(value.getClass())) {
                    sharedPreferences.edit().putInt(key, (Integer) value).apply();
                } else if (Long.class.isAssignableFrom(value.getClass())) {
                    sharedPreferences.edit().putLong(key, (Long) value).apply();
                }
            }

            result.success(null);
        } else if (call.method.equals("userDefaults://read")) {
            String suite = call.argument("suite");
            if (suite == null) {
                suite = "standard";
            }

            String key = call.argument("key");
            if (key == null) {
                result.error("userDefaults://read", "Missing key.", null);
                return;
            }

            SharedPreferences sharedPreferences = KyivManager.appContext.getSharedPreferences("kyiv." + suite, Context.MODE_PRIVATE);

            // getAll returns the value in the type it was stored with, so a read needs no type
            // hint; a missing key gives null.
            result.success(sharedPreferences.getAll().get(key));
        } else {
            result.notImplemented();
        }
    }
}
