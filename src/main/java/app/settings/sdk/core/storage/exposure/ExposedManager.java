package app.settings.sdk.core.storage.exposure;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.settings.data.router.routerLink;

/** The settings keys the app has read, and the AB flags of those keys. */
public class ExposedManager {
    private static volatile ExposedManager instance;
    private final Context context;
    private final Set<String> exposed = ConcurrentHashMap.newKeySet();

    private ExposedManager(Context context) {
        this.context = context;
    }

    public static ExposedManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExposedManager.class) {
                if (instance == null) {
                    instance = new ExposedManager(context);
                }
            }
        }
        return instance;
    }

    public void record(String key) {
        exposed.add(key);
    }

    public List<String> getAbFlags() {
        List<String> flags = new ArrayList<>();
        routerLink router = routerLink.getInstance(context);
        for (String key : exposed) {
            String flag = router.getFlag(key);
            if (!TextUtils.isEmpty(flag) && !flags.contains(flag)) {
                flags.add(flag);
            }
        }
        return flags;
    }
}
