/*
 * Fresco's native memory chunks are stood in for by Java byte arrays, each kept under an invented
 * start address. nativeAllocate hands out the address. The copy and read methods map any address
 * inside a chunk back to its array and an index into it. nativeFree drops the chunk.
 */
package com.albelio.new_wallpapers4k;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * The host's part: Fresco keeps encoded images in memory that its native library allocates, and
 * the JVM has no such library. Here each chunk is a Java array at an address of its own.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    /**
     * Shared by every chunk and sorted by start address, so floorEntry can find the chunk an
     * address falls inside.
     */
    private static final TreeMap<Long, byte[]> memory = new TreeMap<>();
    /**
     * The next start address. Each allocation advances it by size + 16, so chunks never touch:
     * allocating 100 bytes at 1048576 moves it to 1048692.
     */
    private static long next = 1 << 20;

    private static synchronized Map.Entry<Long, byte[]> chunk(long address) {
        // Gives the entry with the greatest start address not above the given one, which is the
        // chunk holding that address.
        return memory.floorEntry(address);
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        next += size + 16;
        memory.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        memory.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        // The index into the chunk is the address minus the chunk's start: address 1048586 in the
        // chunk at 1048576 is index 10.
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        Map.Entry<Long, byte[]> to = chunk(destination);
        Map.Entry<Long, byte[]> from = chunk(source);
        // Source and destination are looked up separately, so the copy may run between two
        // different chunks.
        System.arraycopy(from.getValue(), (int) (source - from.getKey()), to.getValue(), (int) (destination - to.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
