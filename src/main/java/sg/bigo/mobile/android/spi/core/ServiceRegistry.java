/*
 * Resolves implementations of an interface class from two ordered sources: built-ins chosen by
 * createBuiltin and counted by builtinCount, then factories added with register. One index runs
 * across both, so index i below builtinCount picks a built-in and higher indices pick factory i
 * minus builtinCount. Built-in results are cached per class in primaryCache at their index, and
 * factory results in secondaryCache at the factory index; each LRU cache holds lists for up to 66
 * classes. iterator walks the indices, and findFirst and getInstance return its first element.
 */
package sg.bigo.mobile.android.spi.core;

import android.util.LruCache;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import sg.bigo.stalar.clientip.ClientIpRepo;
import sg.bigo.stalar.component.clientip.impl.ClientIpRepoImpl;
import sg.bigo.stalar.util.location.GoogleLocationService;
import sg.bigo.stalar.util.location.provider.LocationFetcher;

public class ServiceRegistry {
    /**
     * Factories per interface class in registration order; a factory equal to one already present,
     * meaning the same product class, is not added again.
     */
    private static HashMap<Class<?>, LinkedHashSet<ServiceFactory<?>>> providers = new HashMap<>();
    private static LruCache<Class<?>, ArrayList<?>> primaryCache = new LruCache<>(66);
    private static LruCache<Class<?>, ArrayList<?>> secondaryCache = new LruCache<>(66);

    // Indices past the built-in services address the registered factories.
    private static int adjustIndex(Class<?> cls, int i) {
        // For ClientIpRepo, with one built-in, overall index 1 maps to factory index 0; for a
        // class with no built-in the index is unchanged.
        return i - builtinCount(cls);
    }

    private static <T> T findCached(Class<T> cls, int i) {
        T t = getCached(cls, i, primaryCache);
        // For built-in indices the adjusted index is negative, so the secondary lookup misses and
        // only primaryCache can answer.
        return t != null ? t : getCached(cls, adjustIndex(cls, i), secondaryCache);
    }

    private static <T> T resolve(@NonNull Class<T> cls, int i) {
        // A cached null reads as a miss, so such an entry is resolved again.
        T t = findCached(cls, i);
        if (t != null) {
            return t;
        }
        return resolveIndex(cls, i);
    }

    public static <T> T getInstance(@NonNull Class<T> cls) {
        return findFirst(cls, true);
    }

    public static <T> Iterator<T> iterator(@NonNull final Class<T> cls, final boolean useCache) {
        return new Iterator<T>() {
            // Overall index of the next element; hasNext advances it only to skip built-ins whose
            // class is missing at runtime.
            private int index = 0;

            @Override // java.util.Iterator
            public boolean hasNext() {
                while (true) {
                    if (this.index < ServiceRegistry.builtinCount(cls)) {
                        try {
                            // hasNext resolves the element, and next resolves the same index
                            // again; with useCache the second lookup is served from the cache.
                            if (ServiceRegistry.resolveAt(cls, this.index, useCache) != null) {
                                return true;
                            }
                            // A null built-in ends iteration here, even if factories are
                            // registered after it.
                            return false;
                        } catch (NoClassDefFoundError unused) {
                            // Built-in implementation missing at runtime: skip it.
                            ServiceRegistry.cacheAt(null, cls, this.index, ServiceRegistry.primaryCache);
                            this.index++;
                        }
                    } else if (ServiceRegistry.resolveAt(cls, this.index, useCache) != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override // java.util.Iterator
            public T next() {
                int i = this.index;
                this.index = i + 1;
                // next does not call hasNext, so past the end it returns null, and it never skips
                // a missing built-in.
                return ServiceRegistry.resolveAt(cls, i, useCache);
            }
        };
    }

    private static synchronized <T> T resolveAt(@NonNull Class<T> cls, int i, boolean useCache) {
        // Without the cache a fresh instance is created each time, but resolveIndex still stores
        // it in a cache.
        return useCache ? resolve(cls, i) : resolveIndex(cls, i);
    }

    private static <T> void cacheAt(T t, Class<T> cls, int i, LruCache<Class<?>, ArrayList<?>> lruCache) {
        ArrayList arrayList = lruCache.get(cls);
        if (arrayList == null) {
            lruCache.put(cls, new ArrayList<>(Collections.singletonList(t)));
            return;
        }
        if (i < arrayList.size()) {
            arrayList.remove(i);
        }
        // On an existing list, entry i is replaced when present or appended when i equals the list
        // size.
        arrayList.add(i, t);
    }

    public static <T> T findFirst(@NonNull Class<T> cls, boolean useCache) {
        Iterator iterator = iterator(cls, useCache);
        if (iterator.hasNext()) {
            // Returns null when the class has no built-in and no registered factory.
            return (T) iterator.next();
        }
        return null;
    }

    public static synchronized <T> void register(@NonNull Class<T> cls, @NonNull ServiceFactory<T> serviceFactory) {
        LinkedHashSet<ServiceFactory<?>> linkedHashSet = providers.get(cls);
        if (linkedHashSet == null) {
            // Later registrations append; an equal factory already in the set stays and the new
            // one is dropped.
            providers.put(cls, new LinkedHashSet<>(Collections.singletonList(serviceFactory)));
        } else {
            linkedHashSet.add(serviceFactory);
        }
    }

    private static <T> T createFromFactory(Class<T> cls, int i) {
        LinkedHashSet<ServiceFactory<?>> linkedHashSet = providers.get(cls);
        if (linkedHashSet != null) {
            // toArray copies the set on each call to reach position i in registration order.
            return (T) ((ServiceFactory) linkedHashSet.toArray()[i]).create();
        }
        return null;
    }

    private static <T> T resolveIndex(@NonNull Class<T> cls, int i) {
        if (i < builtinCount(cls)) {
            T t = createBuiltin(cls, i);
            // The built-in is cached at its overall index, which for built-ins equals its position
            // in primaryCache.
            cacheAt(t, cls, i, primaryCache);
            return t;
        }
        LinkedHashSet<ServiceFactory<?>> factories = providers.get(cls);
        int factoryIndex = adjustIndex(cls, i);
        if (factories != null && factories.size() > factoryIndex) {
            T created = createFromFactory(cls, factoryIndex);
            // Factory results are cached at the factory index, not the overall index, matching the
            // adjusted lookup in findCached.
            cacheAt(created, cls, factoryIndex, secondaryCache);
            return created;
        }
        return null;
    }

    private static <T> T getCached(Class<T> cls, int i, LruCache<Class<?>, ArrayList<?>> lruCache) {
        ArrayList<?> arrayList = lruCache.get(cls);
        // Negative or out-of-range indices read as a miss rather than throwing.
        if (arrayList != null && arrayList.size() > i && i >= 0) {
            return (T) arrayList.get(i);
        }
        return null;
    }

    private static <T> T createBuiltin(Class<T> cls, int i) {
        // Each known interface has one built-in, at index 0; any other class or index yields null.
        if (cls == ClientIpRepo.class) {
            if (i != 0) {
                return null;
            }
            return (T) new ClientIpRepoImpl();
        } else if (cls != LocationFetcher.class) {
            return null;
        } else {
            if (i != 0) {
                return null;
            }
            return (T) new GoogleLocationService();
        }
    }

    /**
     * Must agree with createBuiltin, because this count sets where factory indices start.
     */
    private static <T> int builtinCount(Class<T> cls) {
        if (cls == ClientIpRepo.class) {
            return 1;
        }
        if (cls == LocationFetcher.class) {
            return 1;
        }
        return 0;
    }
}
