/*
 * Coordinates fetching remote settings, parsing the JSON reply, applying it and notifying
 * listeners. refreshAsync schedules syncIfDue on the executor of the SettingsConfig given to
 * setConfigProvider. refreshAsync, syncIfDue, getSettings and applyConfig all read that provider,
 * so setConfigProvider must be called before them. syncIfDue gates each fetch on the sync
 * interval, network availability and a minimum gap between attempts, then hands a successful
 * result to applyConfig. applyConfig updates the @ISettings repository and the abflag router,
 * reads the settings cache and calls every registered listener, and all of this shared state sits
 * in static fields touched by caller, executor and main threads.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bigo.common.settings.api.annotation.ILocalSettings;
import com.bigo.common.settings.api.annotation.ISettings;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.core.ContextHolder;
import app.settings.core.LocalSettingsRepository;
import app.settings.core.NetworkUtils;
import app.settings.core.SettingsCache;
import app.settings.core.SettingsRepository;
import app.settings.data.SettingsData;
import app.settings.data.SettingsResult;
import app.settings.data.router.routerLink;

/**
 * 管理者
 */
public class SettingsManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile SettingsConfig instance;

    private static Object lock = new Object();

    /**
     * Main-looper handler used to deliver callbacks for listeners registered with onMainThread
     * true.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each listener to its onMainThread flag, so registering the same listener again replaces
     * its flag instead of adding a second callback.
     */
    private static final ConcurrentHashMap<SettingsListener, Boolean> listeners = new ConcurrentHashMap<>();
    /**
     * 管理@ISettings接口的配置
     */
    private static final SettingsRepository annotatedSettings = new SettingsRepository();
    /**
     * 管理@ILocalSettings接口的配置
     */
    private static final LocalSettingsRepository localSettings = new LocalSettingsRepository();

    /**
     * Epoch millis of the last successful fetch; starting at 0 makes the first unforced interval
     * check pass.
     */
    private static long lastSyncTime = 0;
    /**
     * Epoch millis of the last fetch attempt, successful or not, used to throttle retries.
     */
    private static long lastAttemptTime = 0;
    /**
     * Set while a fetch runs so refreshAsync drops new requests; volatile so the caller's thread
     * sees the worker's writes.
     */
    private static volatile boolean syncing = false;

    /**
     * 在线程池中从服务端拉取配置；正在拉取时直接返回
     *
     * @param force true忽略拉取间隔和网络检查
     */
    public static void refreshAsync(final boolean force) {
        // The flag is set inside syncIfDue on the executor, so this check only sees fetches
        // already running.
        if (syncing) {
            return;
        }
        instance.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncIfDue(force);
            }
        });
    }

    private static void syncIfDue(boolean force) {
        // Example: with a sync interval of 3600000 and a minimum request interval of 60000, an
        // unforced call two hours after the last success but 30 seconds after a failed attempt
        // passes the first test and stops at the second.
        long now = System.currentTimeMillis();
        boolean sync = force;

        // Unforced calls fetch only when more than the sync interval has passed since the last
        // success and the network is up.
        if (!sync) {
            long interval = now - lastSyncTime;
            if (interval > instance.getSyncInterval() && NetworkUtils.isNetworkAvailable(instance.getContext())) {
                sync = true;
            }
        }

        // Forced calls skip this throttle, while unforced ones need more than the minimum request
        // interval since the last attempt.
        if (sync && !force) {
            long interval = now - lastAttemptTime;
            if (interval <= instance.getMinRequestInterval()) {
                return;
            }
        }

        if (sync) {
            syncing = true;
            try {
                // Recorded before fetching, so an exception thrown by fetch still advances the
                // attempt time while finally clears the flag.
                lastAttemptTime = now;
                SettingsConfig.Environment env = instance.getEnvironment();
                // The environment's useAlternate flag selects which of its two URLs is fetched.
                String url = env.useAlternate ? env.alternateUrl : env.defaultUrl;

                SettingsResult result = instance.getRequestService().fetch(url);
                // On failure only lastAttemptTime moves, so the next due check retries after the
                // minimum interval.
                if (result != null && result.success) {
                    // 拉取成功，应用配置
                    applyConfig(result);
                    // Set only after applyConfig returns, so a throw while applying leaves the
                    // sync still due.
                    lastSyncTime = now;
                }
            } finally {
                // Cleared in finally so an exception from fetch or applyConfig does not block
                // later refreshes.
                syncing = false;
            }
        }
    }

    /**
     * 获取配置类{@link T}。{@link T}必须是{@link ISettings}或{@link ILocalSettings}的派生类,否则抛出IllegalArgumentException
     *
     * @param tClass  配置类{@link T}必须是{@link ISettings}或{@link ILocalSettings}的派生类
     * @param <T>     泛型
     * @return           获取配置类的一个实例
     */
    @NonNull
    public static <T> T getSettings(Class<T> tClass) {
        // ISettings is checked first, so a class implementing both interfaces is served by the
        // remote-settings repository.
        if (ISettings.class.isAssignableFrom(tClass)) {
            return annotatedSettings.obtain(tClass, instance, "");
        } else if (ILocalSettings.class.isAssignableFrom(tClass)) {
            return localSettings.obtain(tClass, instance, "");
        } else {
            throw new IllegalArgumentException("tClass必须是ISettings或ILocalSettings的子类");
        }
    }

    /**
     * 每次获取配置都将回调此方法
     *
     * @param listener  配置监听器{@link SettingsListener}
     * @param onMainThread      true回调将在主线程被回调;false回调时机不确定，可能在从服务拉取配置的线程里回调
     */
    public static void addListener(SettingsListener listener, boolean onMainThread) {
        listeners.put(listener, onMainThread);
    }

    /**
     * @param json json字符串
     * @return {@link SettingsResult}
     */
    public static SettingsResult parseConfig(String json) {
        SettingsResult configResult = new SettingsResult();

        // Both objects start empty, so a failed or non-200 reply still yields non-null settings
        // and flags.
        JSONObject jsonConfig = new JSONObject();
        JSONObject abFlagConfig = new JSONObject();

        try {
            JSONObject object = new JSONObject(json);
            // Only code 200 marks success and reads the data; any other code, including a missing
            // one that defaults to 0, leaves both maps empty.
            int code = object.optInt("code", 0);
            if (code == 200) {
                configResult.success = true;
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    JSONArray array = data.optJSONArray("configList");
                    if (array != null) {
                        // Each entry counts on its own: status 1 maps key to value in the
                        // settings, and from 1 with a non-empty abflag maps key to abflag in the
                        // flags, with a later duplicate key overwriting an earlier one. Example:
                        // {key a, value x, status 1, from 2} adds a=x to the settings only, and a
                        // missing status defaults to -1 so the entry is skipped.
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject config = array.optJSONObject(i);
                            int status = config.optInt("status", -1);
                            int from = config.optInt("from", 2);
                            String key = config.optString("key");
                            String value = config.optString("value");
                            config.optString("version");
                            String abFlag = config.optString("abflag");
                            if (status == 1) {
                                jsonConfig.put(key, value);
                            }
                            if (from == 1 && !TextUtils.isEmpty(abFlag)) {
                                abFlagConfig.put(key, abFlag);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply marks failure, but entries put before the exception stay in the
            // maps and are still returned.
            configResult.success = false;
        }

        configResult.settings = new SettingsData(jsonConfig, null);
        configResult.abFlags = abFlagConfig;

        return configResult;
    }

    private static void applyConfig(SettingsResult configInfo) {
        // 更新@ISettings的配置
        SettingsData json = configInfo.settings;
        // Only the @ISettings repository is updated from the fetch; the local settings repository
        // is not touched here.
        if (json != null) {
            annotatedSettings.update(json, instance);
        }

        if (configInfo.abFlags != null) {
            // Flags from the reply are forwarded to the router singleton obtained with the
            // holder's context.
            routerLink routerService = routerLink.getInstance(ContextHolder.getContext());
            routerService.update(configInfo.abFlags);
        }

        Context context = ContextHolder.getContext();
        // Listeners get the settings read back from the cache through the provider's storage
        // factory, not configInfo.settings directly.
        final SettingsData settings = SettingsCache.getInstance(context).read(instance.getStorageFactory());
        Set<Map.Entry<SettingsListener, Boolean>> entries = listeners.entrySet();
        Iterator<Map.Entry<SettingsListener, Boolean>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            Map.Entry<SettingsListener, Boolean> entry = iterator.next();
            // Listeners flagged true are posted to the main looper and run later; the others run
            // synchronously on the fetching thread before syncIfDue records lastSyncTime.
            if (entry.getValue()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onChanged(settings);
                    }
                });
            } else {
                entry.getKey().onChanged(settings);
            }
        }
    }

    /**
     * 设置配置提供器{@link SettingsConfig}
     *
     * @param provider  配置提供器{@link SettingsConfig}
     */
    @Deprecated
    public static void setConfigProvider(SettingsConfig provider) {
        // The provider and the context holder are set together because applyConfig and
        // SharedPrefsSettingsFactory read the context through ContextHolder.
        synchronized (lock) {
            instance = provider;
            ContextHolder.init(provider.getContext());
        }
    }
}
