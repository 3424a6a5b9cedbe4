package sg.bigo.webcache.cache.memory.lru;

import android.util.LruCache;

/** ByteCache bounded by the total size of the cached bytes. */
public class LruByteCache implements ByteCache {
    private final LruCache<String, CachedBytes> cache;

    public LruByteCache(int maxBytes) {
        cache = new LruCache<String, CachedBytes>(maxBytes) {
            @Override
            protected int sizeOf(String key, CachedBytes value) {
                return value.data == null ? 0 : value.data.length;
            }
        };
    }

    @Override
    public CachedBytes get(String key) {
        return key == null ? null : cache.get(key);
    }

    @Override
    public void put(String key, CachedBytes bytes) {
        if (key != null && bytes != null) {
            cache.put(key, bytes);
        }
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
