package com.lorvoria.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The download cache the editor keeps its configuration, style sheets and images in.
 */
public class ContentCacheTest {

    private File folder;
    private File editorsFolder;
    private ContentCache cache;

    @Before
    public void setUp() throws Exception {
        editorsFolder = ContentCache.cacheLocation;
        folder = Files.createTempDirectory("content-cache").toFile();
        ContentCache.cacheLocation = folder;
        cache = new ContentCache();
    }

    @After
    public void tearDown() {
        cache.dispose();
        ContentCache.cacheLocation = editorsFolder;
    }

    private static ByteArrayInputStream bytes(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    @Test
    public void anItemIsFoundByAnotherCacheOnTheSameFolderUntilItExpires() throws Exception {
        URL url = new URL("http://example.test/styles/site.css");
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        assertEquals("p { color: red }", cache.addToCache(url, bytes("p { color: red }"), new StringConverter("UTF-8", false), tomorrow));

        CachedItem found = new ContentCache().getFromCache(new URL("http://example.test/styles/site.css"));
        assertNotNull("the index is written to the folder", found);
        assertFalse(found.isExpired());
        assertEquals("p { color: red }", found.getObject());
        assertNull(cache.getFromCache(new URL("http://example.test/styles/other.css")));

        cache.expireCachedItem(url);
        assertTrue(cache.getFromCache(url).isExpired());
        cache.remove(url);
        assertNull(cache.getFromCache(url));
        assertNull("the removal is written to the folder", new ContentCache().getFromCache(url));
    }

    @Test
    public void itemsWithoutADateExpireWhenNoCacheIsAskedForButLocalFilesNever() throws Exception {
        URL remote = new URL("http://example.test/page.html");
        cache.addToCache(remote, bytes("<p>x</p>"), new StringConverter("UTF-8", false), null);
        File local = new File(folder.getParentFile(), folder.getName() + "-local.html");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("<p>local</p>".getBytes("UTF-8"));
        }
        URL localUrl = local.toURI().toURL();
        cache.addToCache(localUrl, bytes("<p>local</p>"), new StringConverter("UTF-8", false), new Date(0));
        assertFalse(cache.getFromCache(remote).isExpired());

        cache.expireNoCacheItems();
        assertTrue(cache.getFromCache(remote).isExpired());
        CachedItem localItem = cache.getFromCache(localUrl);
        assertFalse("a local file is read from where it is", localItem.isExpired());
        assertEquals("<p>local</p>", localItem.getObject());
        local.delete();
    }
}
