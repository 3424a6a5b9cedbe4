package com.facebook.imagepipeline.memory;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Fresco's libimagepipeline memory natives (NativeMemoryChunk), which can't be had on
 * the host: each chunk is a Java byte array at a made-up address; addresses inside a chunk reach
 * its bytes. Installed for every test through robolectric.properties.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> chunks = new TreeMap<>();
    private static long next = 0x1000;

    @Implementation
    protected static void __staticInitializer__() {} // skips loading libimagepipeline

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        chunks.put(address, new byte[size]);
        next += size + 16;
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        chunks.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> from = chunks.floorEntry(address);
        System.arraycopy(from.getValue(), (int) (address - from.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> to = chunks.floorEntry(address);
        System.arraycopy(array, offset, to.getValue(), (int) (address - to.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long dst, long src, int count) {
        Map.Entry<Long, byte[]> to = chunks.floorEntry(dst);
        nativeCopyToByteArray(src, to.getValue(), (int) (dst - to.getKey()), count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> from = chunks.floorEntry(address);
        return from.getValue()[(int) (address - from.getKey())];
    }
}
