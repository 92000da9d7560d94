package com.lorvoria.editlive.java2.editor.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.common.WeakRefValueMap;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.InternalHttpManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * One shared downloader per URL string; fetches a zip into ContentCache and tells listeners when
 * it finishes.
 */
public class CachingFileDownloader implements Runnable {
    private static final Log log = LogFactory.getLog(CachingFileDownloader.class);

    private final List<DownloadListener> downloadListeners = new LinkedList<DownloadListener>();
    private static final Map<String, CachingFileDownloader> currentDownloaders = new WeakRefValueMap<String, CachingFileDownloader>();
    private final URL url;
    private int contentLength;
    private final BackgroundProgressMonitor progressMonitor;
    private final String jarName; // just for debugging

    File localFile;
    boolean localFileProtocol;
    private boolean isRunning;

    /**
     * Replaces any downloader registered under the same URL string.
     */
    public static void setDownloaderForURL(URL url, CachingFileDownloader downloader) {
        currentDownloaders.put(url.toString(), downloader);
    }

    public static CachingFileDownloader getDownloaderForURL(URL url) {
        // Lookup and insert share the map's lock so callers asking for one URL get the same
        // instance. Keys are url.toString(), so differently written URLs get separate downloaders.
        synchronized (currentDownloaders) {
            CachingFileDownloader downloader = currentDownloaders.get(url.toString());
            if (downloader == null) {
                CachingFileDownloader newDownloader = new CachingFileDownloader(url);
                currentDownloaders.put(url.toString(), newDownloader);
                return newDownloader;
            } else {
                return downloader;
            }
        }
    }

    /**
     * Package-private as instances are normally obtained through the static method call.
     */
    CachingFileDownloader(URL url) {
        this.url = url;
        // file: URLs are used in place; run() skips the download for them.
        localFileProtocol = URLUtils.isLocalFileProtocol(url.getProtocol());
        if (localFileProtocol) {
            localFile = FileUtils.convertURLToFile(url.toString());
        }
        this.progressMonitor = new BackgroundProgressMonitor();
        this.jarName = getJarNameFromURL(url);
    }

    public synchronized boolean isAvailable() {
        // Only available when no download is in flight and the local file opens as a zip.
        return (!isRunning() && verifyZipFile(localFile));
    }

    public boolean isDownloading() {
        /* This checks if we are currently running a download thread. Note that it does not check if the thread is
         * currently waiting for connnect/read, so will hang if the server is not responding. If this keeps being a
         * problem, another mechanism needs to be implemented.
         */
        return isRunning();
    }

    /**
     * This will download a file from the cache if it is valid, otherwise it will start a new thread to check it out.
     */
    public synchronized void startDownloading(boolean forceRefresh) {
        // If the file is usable, listeners are notified at once on the calling thread;
        // forceRefresh skips this check.
        if (!forceRefresh && isAvailable()) {
            log.debug("Using cached file for " + jarName);
            notifyListeners();
        } else {
            // A call while a download runs neither starts a thread nor notifies; listeners hear
            // when run() ends.
            if (!isDownloading()) {
                startDownloadThread();
                // Set inside this lock after the thread starts; run() clears it under the same
                // lock, so it cannot be cleared before it is set.
                isRunning = true;
            }
        }
    }

    /**
     * Runs the download asynchronously; can be overridden to change how the download is run.
     */
    protected void startDownloadThread() {
        TaskRunner.runAsync(this);
    }

    /**
     * Shows the progress monitor dialog.
     * @param owner     The owner of the dialog.
     * @return          Whether the downloader is finished downloading.
     */
    public boolean showProgressDialog(JComponent owner) {
        // Off the event thread this blocks until run() finishes instead of showing a dialog.
        if (!SwingUtilities.isEventDispatchThread()) {
            waitUntilDownloadComplete();
            return true;
        } else {
            if (isRunning()) {
                // Blocks until run() disposes the dialog or the user closes it.
                progressMonitor.showDialog(
                        owner,
                        Languages.getString(1441),
                        Languages.getString(1444));
                return progressMonitor.isDownloadComplete();
            } else {
                return true;
            }
        }
    }

    private synchronized boolean isRunning() {
        return isRunning;
    }

    public synchronized File getLocalFile() {
        return localFile;
    }

    public synchronized void addDownloadListener(DownloadListener listener) {
        downloadListeners.add(listener);
    }

    public void run() {
        try {
            if (!localFileProtocol) {
                // For file: URLs nothing is fetched, but the finally block still clears the flag
                // and notifies.
                downloadFile(ContentCache.getInstance(), new HttpManagerImpl(), url);
            }
        } finally {
            synchronized (this) {
                // Cleared before notifying so isAvailable can return true inside the listeners.
                isRunning = false;
                notifyListeners();
            }

            /* This needs to be able to be called asynchronously so that the download thread can return instead of having
             * to wait for the UI thread to finish.
             */
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    hideProgressDialog();
                }
                private void hideProgressDialog() {
                    if (progressMonitor != null) {
                        progressMonitor.dispose();
                    }
                }
            });

            synchronized (this) {
                // Wakes threads in waitUntilDownloadComplete.
                notifyAll();
            }
        }
    }

    void downloadFile(ContentCache cache, HttpManagerImpl conn, URL url) {
        CachedItem cached = cache.getFromCache(url);
        boolean isCached = (cached != null);

        Date d = null;
        boolean expired = false;

        if (isCached) {
            // Distinct from cached file, which is guaranteed to be valid.
            localFile = cached.getCacheFile();

            // check if it has changed on server
            long lastModified = cached.getLastModified();
            // An expired item with no positive last-modified time is not treated as expired, since
            // there is no date for a conditional request.
            expired = (cached.isExpired() && lastModified > 0);

            if (expired) {
                d = new Date(lastModified);
                if (log.isDebugEnabled())
                    log.debug("Cached object has expired, sending conditional get for " + url + " with date " + d);
            }
        }

        boolean cachedFileIsInvalid = false;
        // A cached file that does not open as a zip is deleted, which forces a full download
        // below.
        if (!verifyZipFile(localFile)) {
            // If verification failed, delete the local file.
            if (localFile != null) {
                localFile.delete();
            }
            cachedFileIsInvalid = true;
            d = null;
        }

        // d is null unless the item expired and its file is valid, so an invalid file is fetched
        // unconditionally.
        if (!isCached || expired || cachedFileIsInvalid)
            downloadAndCache(cache, conn, url, d);
        else {
            if (log.isDebugEnabled())
                log.debug("Using cached response for: " + url);
        }
    }

    protected void downloadAndCache(ContentCache cache, InternalHttpManager conn, URL url, Date d) {
        InputStream src = conn.getInputStream(url, d); // d may be null, indicating we want it unconditionally
        if (src == null) {
            // did not download, because cache is up to date
            if (conn.isNotModified()) {
                Date newExpiry = conn.getCacheExpiryDate();
                log.debug("Updated expiry date for " + jarName + ", in the cache, as the file was not modified. new expiry date is: " + newExpiry);
                CachedItem ci = cache.getFromCache(url);
                cache.updateExpiryDate(ci, newExpiry);
            } else {
                // There was an error in the connection so the cache was not updated. Just exit
                log.debug("Did not download " + jarName + ", cache up to date or unable to connect");
            }
        } else { // src != null
            final String contentLengthHeaderStr = conn.getResponseHeader("content-length");

            // Reset so a missing or unparsable header gives 0; e.g. "1048576" gives a bar maximum
            // of 1048576.
            this.contentLength = 0;
            if (contentLengthHeaderStr != null) {
                try {
                    contentLength = Integer.parseInt(contentLengthHeaderStr);
                } catch (NumberFormatException e) {
                    log.debug("Progress bar will be inaccurate because an invalid content length specified.", e);
                }
            }

            // Queued on the event thread, which reads the field when it runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressMonitor.setContentLength(contentLength);
                }
            });

            // download
            src = progressMonitor.startMonitoringStream(src);
            try {
                log.debug("Beginning download for " + jarName);
                localFile = cache.addToCache(url, src, conn.getCacheExpiryDate());
                if (!verifyZipFile(localFile)) {
                    log.debug("Deleting invalid download");
                    cache.remove(url);
                }
                log.debug("Download of " + jarName + " successful");
            } catch (IOException e) {
                log.error("Failed to download " + jarName + '.', e);
            }
        }        
    }

    private String getJarNameFromURL(URL url) {
        final String sJarLoc = url.toString();
        final int lastSlashIndex = sJarLoc.lastIndexOf('/');
        return sJarLoc.substring(lastSlashIndex + 1, sJarLoc.length());
    }

    /**
     * Null or missing files fail; otherwise the check is opening and closing the file as a
     * ZipFile, and any exception fails it.
     */
    public static boolean verifyZipFile(File checkMe) {
        log.debug("Checking file: " + checkMe);
        if (checkMe == null || !checkMe.exists()) {
            log.debug("File does not exist");
            return false;
        }

        try {
            // A File whose class name contains "EnhancerByCGLIB" passes once it exists, without
            // being opened.
            if (!checkMe.getClass().getName().contains("EnhancerByCGLIB")) { // Non-CGLIB case
                ZipFile zFile = new ZipFile(checkMe);
                zFile.close();
                log.debug("Zip file is valid");
            }
            // CGLIB case
            return true;
        } catch (Exception e) {
            log.debug("Invalid zip file detected", e);
        }
        return false;
    }

    private void notifyListeners() {
        // Both callers hold this object's lock, so listeners run while it is held.
        for (DownloadListener downloadListener : downloadListeners) {
            downloadListener.downloadComplete(this, isAvailable());
        }
    }

    public interface DownloadListener {
        void downloadComplete(CachingFileDownloader downloader, boolean successful);
    }

    public synchronized void waitUntilDownloadComplete() {
        // Looped because wait can return before the flag clears; wait releases the lock so run()
        // can finish. Interrupts are logged and waiting continues.
        while (isDownloading()) {
            try {
                wait();
            } catch (InterruptedException e) {
                log.debug("Class loader notified by downloader.");
            }
        }
    }

}
