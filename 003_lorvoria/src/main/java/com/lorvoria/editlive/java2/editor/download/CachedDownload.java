/*
 * Keeps one download object per versioned URL and fetches a zip in the background, or uses the
 * file directly for a local URL. It checks the result is a readable zip and lets callers wait for
 * it, get a listener callback, or watch a progress dialog. forUrl looks up or creates the object,
 * and downloadAsync marks it as downloading and schedules download on a background executor.
 * download streams the response through the progress dialog into a temporary file and deletes it
 * if it is not a valid zip. Its finally block clears the flag, notifies listeners, disposes the
 * dialog and wakes threads in waitUntilDone. The object's own monitor guards the downloading flag,
 * the listener list and this wait/notify handshake.
 */
package com.lorvoria.editlive.java2.editor.download;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.collections.maps.CacheMap;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.net.VersionedUrl;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.errors.EditLiveException;
import com.lorvoria.editlive.tasks.SwingTasks;
import com.lorvoria.editlive.util.core.UrlFiles;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.io.TempFiles;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.threading.worker.BackgroundExecutor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * CachedDownload downloads zip files, checks that the downloaded file is a valid zip file and can show the
 * progress of a running download to the user.
 *
 * Cached download objects are accessed via forUrl. There can only be one object for a single url. Hence downloads are only started once for a single url.
 */
public class CachedDownload {
    private static final Log log = LogFactory.getLog(CachedDownload.class);

    /**
     * True from downloadAsync until download's finally block; reads go through the synchronized
     * isDownloading.
     */
    private volatile boolean downloading;
    private final URL sourceUrl;
    /**
     * Set in the constructor for local URLs and by download for remote ones; stays null until a
     * remote download produces a file.
     */
    private volatile File cachedFile;
    private final List<DownloadListener> listeners = new ArrayList<DownloadListener>(0);
    /**
     * Keyed by the versioned URL string and accessed only under its own lock in forUrl.
     */
    private static final Map<String, CachedDownload> cache = new CacheMap<String, CachedDownload>();
    /**
     * Byte count from the content-length header, or 0 when the header is missing or not a number;
     * passed to the progress dialog.
     */
    private int contentLength;
    private final DownloadProgressDialog progressDialog;
    private final String fileName;
    /**
     * Local-protocol URLs skip the HTTP request entirely.
     */
    private boolean localFile;

    /**
     * Gets a cached download object for a particular URL.
     */
    public static CachedDownload forUrl(URL url) {
        // The versioned URL serves as both the cache key and the download source, so different
        // version info gives separate entries.
        URL versionedUrl = VersionedUrl.withVersion(url, VersionInfoHolder.versionInfo);
        // Lookup and insertion happen under one lock, so two threads asking for the same URL get
        // the same instance.
        synchronized (cache) {
            CachedDownload possibleCached = cache.get(versionedUrl.toString());
            if (possibleCached != null) {
                return possibleCached;
            }
            CachedDownload download = new CachedDownload(versionedUrl);
            cache.put(versionedUrl.toString(), download);
            return download;
        }
    }

    private CachedDownload(URL sourceUrl) {
        this.sourceUrl = sourceUrl;
        localFile = UrlUtil.isLocalProtocol(sourceUrl.getProtocol());
        if (localFile) {
            // A local file is resolved right away, so isCacheValid depends only on the zip check.
            cachedFile = UrlFiles.resolveLocalFile(sourceUrl.toString(), VersionInfoHolder.versionInfo);
        }
        this.progressDialog = new DownloadProgressDialog();
        String urlString = sourceUrl.toString();
        // Takes the text after the last slash, such as a.zip for a path ending in /lib/a.zip. It
        // is used only in log messages.
        fileName = urlString.substring(urlString.lastIndexOf('/') + 1, urlString.length());
    }
    
    /**
     * Returns false while a download runs; otherwise it reports whether cachedFile is a readable
     * zip.
     */
    public synchronized final boolean isCacheValid() {
        return !isDownloading() && isValidZip(cachedFile);
    }

    /**
     * The flag is set while this method still holds the monitor. download's finally block also
     * needs the monitor, so it cannot clear the flag before it is set, and a second call never
     * schedules a second download.
     */
    public synchronized final void downloadAsync() {
        if (!isDownloading()) {
            BackgroundExecutor.execute(SwingTasks.wrap(new Action2() {
                @Override
                public final void perform() {
                    CachedDownload.this.download();
                }
            }));
            downloading = true;
        }
    }

    /**
     * Off the event thread, waits until the download is done. On the event thread, shows the
     * progress of a running download and returns whether the user confirmed.
     */
    public final boolean confirmUse(JComponent source) {
        // Off the event thread this blocks until the download ends and returns true whatever the
        // outcome.
        if (!SwingUtilities.isEventDispatchThread()) {
            waitUntilDone();
            return true;
        } else if (isDownloading()) {
            // On the event thread the progress dialog is opened, and the user's confirmation
            // becomes the result.
            progressDialog.open(source, Languages.getString(1441), Languages.getString(1444));
            return progressDialog.isConfirmed();
        } else {
            // All done
            return true;
        }
    }

    private synchronized boolean isDownloading() {
        return downloading;
    }

    public synchronized final File getFile() {
        return cachedFile;
    }

    public synchronized final void addDownloadListener(DownloadListener downloadListener) {
        listeners.add(downloadListener);
    }

    /**
     * Runs on the calling thread; downloadAsync is the path that sets the downloading flag first.
     */
    public final void download() {

        try {

            if (!localFile) {
                HttpResponse response = CachingHttpManager.open(
                        sourceUrl,
                        null,
                        Collections.emptyList(),
                        true,
                        true
                );
                InputStream stream = response.getInputStream();
                // A null stream leaves cachedFile unchanged, and the finally block still ends the
                // download.
                if (stream == null) {
                    log.debug("Did not download " + fileName + ", cache up to date or unable to connect");
                } else {
                    String responseHeader = response.getResponseHeader("content-length");
                    // The reset happens before parsing, so a bad header leaves the length at 0.
                    contentLength = 0;
                    if (responseHeader != null) {
                        try {
                            contentLength = Integer.parseInt(responseHeader);
                        } catch (NumberFormatException nfe) {
                            log.debug("Progress bar will be inaccurate because an invalid content length specified.", nfe);
                        }
                    }
                    // The length is handed to the dialog on the event thread, because it is a
                    // Swing component.
                    EventQueue.invokeLater(new Action2() {
                        @Override
                        public final void perform() {
                            progressDialog.setLength(contentLength);
                        }
                    });

                    // Reading through the wrapped stream lets the dialog track progress as the
                    // bytes arrive.
                    InputStream downloadStream = progressDialog.wrapStream(stream);
                    log.debug("Beginning download for " + fileName);
                    // Any failure to write the temporary file is described and logged at debug
                    // level.
                    cachedFile = (File) TempFiles.fromStream(downloadStream)
                            .describeFailure("Failed to download " + fileName + '.')
                            .onFailure(CollectionLogActions.debugEach(log))
                            .value();

                    // An invalid file is deleted but cachedFile keeps its path, so later zip
                    // checks fail because the file no longer exists.
                    if (!isValidZip(cachedFile)) {
                        log.debug("Deleting invalid download");
                        cachedFile.delete();
                    } else {
                        log.debug("Download of " + fileName + " successful");
                    }

                }
            }
        } finally {
            // This runs even after an exception. The flag is cleared before listeners run, so the
            // isCacheValid call inside notifyListeners sees the finished state.
            synchronized (this) {
                downloading = false;
                notifyListeners();
            }
            // The dialog is disposed on the event thread.
            EventQueue.invokeLater(new Action2() {
                @Override
                public final void perform() {
                    progressDialog.dispose();
                }
            });
            // Wakes every thread blocked in waitUntilDone; each one re-checks the flag and finds
            // it false.
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * A null or missing file is invalid. Otherwise the file counts as valid if it opens and closes
     * as a ZipFile, and any exception makes it invalid.
     */
    private static boolean isValidZip(File file) {
        log.debug("Checking file: " + file);
        if (file == null || !file.exists()) {
            log.debug("File does not exist");
            return false;
        } else {
            try {
                // CGLIB proxies of File are treated as valid without opening them
                if (file.getClass().getName().contains("EnhancerByCGLIB")) {
                    return true;
                }
                new ZipFile(file).close();
                log.debug("Zip file is valid");
                return true;
            } catch (Exception e) {
                log.debug("Invalid zip file detected", e);
                return false;
            }
        }
    }

    /**
     * Called while holding the monitor, so listeners run on the download thread with the lock
     * held, and each gets the same validity result.
     */
    private void notifyListeners() {
        for (DownloadListener downloadListener : listeners) {
            downloadListener.onDownloadFinished(this, isCacheValid());
        }
    }

    /**
     * The loop re-checks the flag after every wake-up and returns at once if no download is
     * running. An interrupt becomes an EditLiveException.
     */
    public synchronized final void waitUntilDone() {
        while (isDownloading()) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new EditLiveException(e);
            }
        }
    }

    /**
     * Told when a download ends, with success meaning the cached file is a valid zip.
     */
    public static interface DownloadListener {
        void onDownloadFinished(CachedDownload source, boolean success);
    }

}
