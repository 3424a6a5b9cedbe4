package sg.bigo.crashreporter.config;

import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;

/**
 * Used to provide necessary app info.
 */
public interface AppInfoProvider {

    long getUid();
    /**
     * Null means unknown; DeviceChecker then falls back to the Bluetooth name check.
     */
    @Nullable Boolean isEmulator();
    OkHttpClient getHttpClient();
    byte[] getCookie();
}
