/*
 * Static registry of Initializable components keyed by the class's canonical name, initialising
 * each one on its first get.
 */
package app.lifecycle;

import androidx.annotation.UiThread;
import androidx.collection.ArrayMap;

import sg.bigo.common.Checks;

/**
 * 简单组建容器, 延迟加载功能组件
 */

public final class ComponentRegistry {

    private static final ArrayMap<String, Initializable> registry = new ArrayMap<>();


    /**
     * The first registration for a class wins, and later ones under the same name are ignored.
     */
    @UiThread
    public static synchronized <T extends Initializable> void register(Class<T> clazz, T component) {
        Checks.checkNotNull(clazz);
        Checks.checkNotNull(component);
        final String clazzName = clazz.getCanonicalName();
        if (!registry.containsKey(clazzName)) {
            registry.put(clazzName, component);
        }
    }


    public static synchronized <T extends Initializable> T get(Class<T> clazz) {
        Checks.checkNotNull(clazz);
        final String clazzName = clazz.getCanonicalName();
        final Initializable initializable = registry.get(clazzName);
        //当前未设置对于服务的实例化延迟方法
        Checks.checkNotNull(initializable);

        // Initialisation runs while the registry's class lock is held, so other get or register
        // calls wait until it finishes.
        if (!initializable.isInitialized()) {
            initializable.initialize();
        }

        return (T) initializable;
    }
}
