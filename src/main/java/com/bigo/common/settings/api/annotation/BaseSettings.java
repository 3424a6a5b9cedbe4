package com.bigo.common.settings.api.annotation;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated settings classes: untyped reads by key through the getters that
 * initGetters registers.
 */
public abstract class BaseSettings {
    protected final Map<String, Callable<String>> mGetters = new ConcurrentHashMap<>();

    protected abstract void initGetters();

    private Map<String, Callable<String>> getters() {
        if (mGetters.isEmpty()) {
            initGetters();
        }
        return mGetters;
    }

    public String get(String key) {
        Callable<String> getter = getters().get(key);
        if (getter == null) {
            return null;
        }
        try {
            return getter.call();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean contains(String key) {
        return getters().containsKey(key);
    }
}
