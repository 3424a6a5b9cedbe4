/*
 * Process-wide entry point for the SDK: one eagerly created singleton, returned by two identical
 * getters, that forwards token, key-byte and enable queries to NativeGate and runs
 * AntiSdkConfig.init at most once. It extends Observable so that observers are told when addUid
 * installs an ID supplier whose value differs from the current UID. The supplier itself is the
 * argument passed to the observers.
 */
package sg.bigo.sdk.antisdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Observable;
import java.util.Set;

import sg.bigo.sdk.antisdk.common.NativeGate;
import sg.bigo.sdk.antisdk.callback.StringSupplier;
import sg.bigo.sdk.antisdk.util.PreferenceStore;

public final class AntiSdkClient extends Observable {

    @SuppressLint("StaticFieldLeak")
    private static final AntiSdkClient instance = new AntiSdkClient();
    /**
     * Static and checked inside the synchronized initialize, so a second call returns at once and
     * ignores any new settings.
     */
    private static boolean initialized = false;

    private AntiSdkClient() {
    }

    public static AntiSdkClient getInstance() {
        return instance;
    }

    public static AntiSdkClient getSharedInstance() {
        return instance;
    }

    public String getInfo() {
        return NativeGate.getToken();
    }

    public void reset() {
        NativeGate.preloadNative();
    }

    /**
     * 初始化
     */
    public synchronized void initialize(@NonNull final Context context,
            sg.bigo.sdk.antisdk.callback.AntiSdkConfig settings) {
        if (initialized) return;
        AntiSdkConfig.init(context, settings);
        initialized = true;
    }

    /**
     * 添加uid
     *
     */
    public void addUid(StringSupplier provider) {
        // The supplier's value joins the stored UID set on every call, even when it equals the
        // current UID; the whole set is written back under the key "uids".
        if (provider != null) {
            Set<String> uids = AntiSdkConfig.getUids();
            uids.add(provider.get());
            PreferenceStore.getDefault().putStringSet("uids", uids);
        }
        // Compared with AntiSdkConfig.getUid(), which calls the supplier currently installed, so
        // observers fire only when the new supplier yields a different ID; provider.get() is
        // called again for this check.
        if (provider != null
                && !TextUtils.equals(AntiSdkConfig.getUid(), provider.get())) {
            AntiSdkConfig.getSettings().setIdSupplier(provider);
            // Observable only notifies after setChanged, so the two calls must stay in this order.
            setChanged();
            notifyObservers(provider);
        }
    }

    public boolean isEnabled() {
        return NativeGate.isCeEnabled();
    }

    public byte[] loadBytes(String name) {
        return NativeGate.getKeyBytes(name);
    }
}
