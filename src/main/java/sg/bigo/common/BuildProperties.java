/*
 * Reads the system build.prop from the Android root directory into a Properties table when an
 * instance is constructed, and get looks keys up with a caller default. getInstance hands out one
 * shared instance through a holder class. If the file cannot be read, the failure is only logged
 * and the table stays empty, so every get returns its default.
 */
package sg.bigo.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {
    private static final String TAG = "w";
    private final Properties properties = new Properties();

    public static BuildProperties getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public BuildProperties() {
        FileInputStream fis = null;
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            fis = new FileInputStream(file);
            properties.load(fis);
        } catch (IOException e) {
            Log.e(TAG, "failed to create BuildProperties" + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String get(String name, String defaultValue) {
        return this.properties.getProperty(name, defaultValue);
    }

    /**
     * The JVM initializes this holder only on the first getInstance call, so build.prop is read
     * lazily and only once for the shared instance.
     */
    static class InstanceHolder {
        static BuildProperties INSTANCE = new BuildProperties();
    }
}
