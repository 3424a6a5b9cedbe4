/*
 * Reads device build properties and a few device facts. Property lookups chain three sources
 * inside getProperty. The parsed build.prop and the reflected getter are each loaded once under
 * one lock and kept in static fields. A static initializer runs up to two lookups at class load
 * and keeps the outcome in the flags returned by hasDefaultProperty and isEmui. The locale, SIM
 * operator and version code helpers return a default value instead of throwing.
 */
package sg.bigo.sdk.push.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;

public final class RomProperty {
    private static final Object lock = new Object();
    /**
     * Loaded on the first lookup and never refreshed; it is empty if build.prop could not be read.
     */
    private static Properties buildProperties;
    private static boolean defaultPropertyFound;
    /**
     * Stays false whenever defaultPropertyFound is true, because that lookup is then skipped.
     */
    private static boolean emuiFound;
    private static Method systemPropertiesGetter;

    private static class NoSuchPropertyException extends Exception {
        private NoSuchPropertyException(Exception cause) {
            super(cause);
        }
    }

    /**
     * Its only effect is to trigger class initialisation, which runs the static block and its
     * lookups, possibly including a shell command.
     */
    public static void init() {
    }

    static {
        String property = getProperty("");
        boolean found = false;
        if (!(property == null || property.trim().isEmpty())) {
            found = true;
        }
        defaultPropertyFound = found;
        // The second lookup runs only when the first one found nothing.
        if (!found) {
            property = getProperty("ro.build.version.emui");
            found = property != null && !property.trim().isEmpty();
            emuiFound = found;
        }
    }

    // Tries build.prop, then SystemProperties via reflection, then the getprop command.
    private static String getProperty(String key) {
        String value = getBuildProp(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = getPropertyReflective(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = readPropertyViaShell(key);
        // Returns "" rather than null when every source comes up empty, so callers can trim() the
        // result directly.
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public static String getLocaleTag(Context context) {
        Locale locale = getLocale(context);
        // Starts from Locale.toString(), e.g. "en_US", and replaces it with a fixed tag only in
        // the branches below.
        String language = locale.toString();
        if (locale.getLanguage().equalsIgnoreCase("")) {
            if (locale.getCountry().equalsIgnoreCase("")) {
                language = "zh-Hans";
            } else {
                language = "zh-Hant";
            }
        } else if (locale.getLanguage().equalsIgnoreCase("")) {
            language = "";
        }
        return language;
    }

    public static boolean hasDefaultProperty() {
        return defaultPropertyFound;
    }

    public static boolean isEmui() {
        return emuiFound;
    }

    private static String getPropertyReflective(String key) {
        try {
            // Any reflection failure becomes null, so getProperty falls back to the shell command.
            return getPropertyOrThrow(key);
        } catch (NoSuchPropertyException e) {
            return null;
        }
    }

    public static String getSimOperator(Context context) {
        String simOperator = "";
        try {
            // "phone" is the value of Context.TELEPHONY_SERVICE. The method returns "" when the
            // service is missing or the call throws.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                simOperator = telephonyManager.getSimOperator();
            }
        } catch (Exception e) {
            Log.w("bigo-push", "get sim operator failed", e);
        }
        return simOperator;
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.w("bigo-push", "get package version code failed", e);
            return 0;
        }
    }

    private static Locale getLocale(Context context) {
        // A missing context, resources or configuration locale each falls back to Locale.US.
        if (context == null) {
            return Locale.US;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return Locale.US;
        }
        Locale locale = resources.getConfiguration().locale;
        if (locale == null) {
            return Locale.US;
        }
        return locale;
    }

    private static String getBuildProp(String key) {
        if (buildProperties == null) {
            synchronized (lock) {
                if (buildProperties == null) {
                    buildProperties = loadBuildProperties();
                }
            }
        }
        // Missing keys yield "", never null.
        return buildProperties.getProperty(key, "");
    }

    /**
     * Every reflective failure, including an exception thrown inside get, is wrapped in
     * NoSuchPropertyException.
     */
    private static String getPropertyOrThrow(String key) throws NoSuchPropertyException {
        String emptyValue = "";
        try {
            if (systemPropertiesGetter == null) {
                synchronized (lock) {
                    if (systemPropertiesGetter == null) {
                        Method method = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class});
                        systemPropertiesGetter = method;
                        method.setAccessible(true);
                    }
                }
            }
            if (systemPropertiesGetter != null) {
                return (String) systemPropertiesGetter.invoke(null, new Object[]{key});
            }
            return emptyValue;
        } catch (ClassNotFoundException e) {
            throw new NoSuchPropertyException(e);
        } catch (NoSuchMethodException e2) {
            throw new NoSuchPropertyException(e2);
        } catch (InvocationTargetException e3) {
            throw new NoSuchPropertyException(e3);
        } catch (IllegalAccessException e4) {
            throw new NoSuchPropertyException(e4);
        } catch (Exception e5) {
            throw new NoSuchPropertyException(e5);
        }
    }

    private static Properties loadBuildProperties() {
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        try {
            // Environment.getRootDirectory() is /system. On any failure this returns whatever was
            // loaded so far, usually an empty Properties, and because the result is cached there
            // is no retry.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            fileInputStream = new FileInputStream(file);
            properties.load(fileInputStream);
            try {
                fileInputStream.close();
            } catch (IOException e) {
            }
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                }
            }
        }
        return properties;
    }

    private static String readPropertyViaShell(String key) {
        String line;
        BufferedReader bufferedReader = null;
        try {
            // Runs "getprop <key>" and reads only the first output line; an IOException while
            // starting or reading the process yields null.
            bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("getprop " + key).getInputStream()), 1024);
            line = bufferedReader.readLine();
            bufferedReader.close();
            return line;
        } catch (IOException e) {
            Log.w("bigo-push", "Unable to read sysprop " + key, e);
            return null;
        } finally {
            // Closes the reader again on every path; closing an already closed BufferedReader does
            // nothing.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    Log.e("bigo-push", "Exception while closing InputStream", e2);
                }
            }
        }
    }
}
