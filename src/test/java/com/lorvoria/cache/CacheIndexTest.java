package com.lorvoria.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The index file lock that keeps editors sharing one cache folder from writing the index at once.
 */
public class CacheIndexTest {

    @Test
    public void aLookupOrRemoveWithoutTheLockLeavesTheHoldersLock() throws Exception {
        File folder = Files.createTempDirectory("cache-index").toFile();
        CacheIndex holder = new CacheIndex(folder, 100);
        assertTrue(holder.lockIndex());
        try {
            CacheIndex other = new CacheIndex(folder, 100);
            URL url = new URL("http://example.test/styles/site.css");
            other.get(url);
            other.remove(url);
            assertFalse("a third editor must still wait for the lock", new CacheIndex(folder, 100).lockIndex());
        } finally {
            holder.releaseLock();
            folder.delete();
        }
    }
}
