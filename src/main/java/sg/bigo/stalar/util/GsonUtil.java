/*
 * Wraps one shared Gson instance so JSON conversion never throws to callers: every failure is
 * logged through SLog and turned into null. toJson serialises objects, fromJson parses into a
 * class, and fromJsonToArrayList parses a JSON array into an ArrayList of a given element class.
 */
package sg.bigo.stalar.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtil {

    @NonNull
    private final static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        // disableHtmlEscaping() is applied to the builder before create(), so it affects every call
        // made through the shared instance.
        builder.disableHtmlEscaping();
        gson = builder.create();
    }


    @Nullable
    public static String toJson(@Nullable Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return gson.toJson(obj);
        } catch (Throwable e) {
            SLog.errorWithThrowable("GsonUtil", "toJson error. obj=" + obj, e);
            return null;
        }
    }


    /**
     * Null or empty input returns null before any parsing. The JSON literal null also yields null
     * from Gson, so a null result does not by itself mean an error.
     */
    @Nullable
    public static <T> T fromJson(@Nullable String json, Class<T> clz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clz);
        } catch (Throwable e) {
            SLog.errorWithThrowable("GsonUtil", "toJson error. json=" + json + " clz=" + clz, e);
            return null;
        }
    }

    @Nullable
    public static <T> ArrayList<T> fromJsonToArrayList(@Nullable String json, Class<T> clz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The list type is built at runtime because a plain Class cannot carry ArrayList's generic
        // argument. It is declared outside the try so the log can show it, or show null if
        // building it failed.
        Type type = null;
        try {
            type = TypeToken.getParameterized(ArrayList.class, clz).getType();
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            SLog.errorWithThrowable("GsonUtil", "toJson error. toArrayList=" + json + " Type=" + type, e);
            return null;
        }
    }

}
