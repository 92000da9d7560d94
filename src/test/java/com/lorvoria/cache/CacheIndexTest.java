package com.lorvoria.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The index file lock that keeps editors sharing one cache folder from writing the index at once, and
 * the index read back from that folder.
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

    @Test
    public void aFullIndexReadBackFromTheFolderKeepsItsItemsFiles() throws Exception {
        File folder = Files.createTempDirectory("cache-index").toFile();
        CacheIndex index = new CacheIndex(folder, 100);
        try {
            for (int i = 0; i < CachedItemMap.MAXIMUM_CACHE_SIZE; i++) {
                index.add(new URL("http://example.test/images/" + i + ".gif"),
                        new CachedItem(new ByteArrayInputStream(new byte[] {(byte) i}), new StringConverter("UTF-8", false), folder));
            }
            // another editor sharing the folder has written the index since
            index.getIndexFile().setLastModified(System.currentTimeMillis() + 5000);
            CachedItem first = index.get(new URL("http://example.test/images/0.gif"));
            assertTrue("the least recently used item's file", first.getCacheFile().exists());
            assertEquals(CachedItemMap.MAXIMUM_CACHE_SIZE, folder.listFiles(new RegexFilenameFilter("cache.*")).length);
        } finally {
            index.dispose();
            folder.delete();
        }
    }
}
