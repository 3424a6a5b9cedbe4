package sg.bigo.webcache.cache.memory.lru;

/** A memory cache of resource bytes keyed by md5. */
public interface ByteCache {
    CachedBytes get(String key);

    void put(String key, CachedBytes bytes);

    void clear();

    class CachedBytes {
        public byte[] data;
    }
}
