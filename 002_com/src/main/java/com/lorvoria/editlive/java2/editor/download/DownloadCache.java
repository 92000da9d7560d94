package com.lorvoria.editlive.java2.editor.download;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.collections.cache.WeakValueMap;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.http.HttpUrls;
import com.lorvoria.editlive.java2.http.form.FileOrHttpResponse;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.recovery.LoadTimeoutError;
import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.editlive.util.core.TempFiles;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.functional.core.Task;
import com.lorvoria.io.StreamLoader;
import com.lorvoria.o.deferred.ops.BackgroundRunner;
import com.lorvoria.editor.tasks.EditorDispatch;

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
 * Track the download of a zip file.
 *
 */
public class DownloadCache {

    private static final Log log = LogFactory.getLog(DownloadCache.class);

    private volatile boolean downloading;

    private final URL url;

    private volatile File file;

    private final List<DownloadListener> listeners = new ArrayList<DownloadListener>(0);

    /**
     * Maps the resolved URL string to its shared instance, so repeated requests for one URL share
     * one download.
     */
    private static final Map<String, DownloadCache> cache = new WeakValueMap<String, DownloadCache>();
    private int contentLength;
    private final ProgressDialog progressDialog;
    private final String fileName;
    private boolean local;

    public static DownloadCache get(final URL requestedUrl) {
        // The key comes from the resolved URL, so the stored url and the lookup key agree.
        final URL url = HttpUrls.resolveUrl(requestedUrl, EditorConstants.DIRECTORY);
        // Lookup and insert happen under one lock, so two threads cannot create two caches for the
        // same URL.
        synchronized (DownloadCache.cache) {
            final DownloadCache fromCache = cache.get(url.toString());
            if (fromCache != null) {
                return fromCache;
            }
            final DownloadCache downloadCache = new DownloadCache(url);
            cache.put(url.toString(), downloadCache);
            return downloadCache;
        }
    }

    private DownloadCache(final URL url) {
        this.url = url;
        // file: URLs are never fetched. The file is set here and runDownload skips the request.
        this.local = UrlUtils.isFileProtocol(url.getProtocol());
        if (local) {
            file = TempFiles.toLocalFile(url.toString(), EditorConstants.DIRECTORY);
        }
        progressDialog = new ProgressDialog();
        final String urlString = url.toString();
        // Text after the last '/', used in log messages: ".../lib/b.zip" gives "b.zip"; with no
        // '/' it is the whole string.
        fileName = urlString.substring(urlString.lastIndexOf('/') + 1, urlString.length());
    }

    /**
     * Has the file been downloaded and is ready for use?
     *
     * @return true if the file is ready to use.
     */
    public final synchronized boolean isReady() {
        // Ready only when no download is running and the file opens as a zip. Local files are
        // checked the same way.
        return !isDownloading() && isValidZip(file);
    }

    /**
     * Begin the downloading of this cache in the background.
     */
    public final synchronized void download() {
        // A call during a running download does nothing; a call after it finishes starts a new
        // one.
        if (!isDownloading()) {
            BackgroundRunner.start(OomSafe.guardTask(new Task() {
                @Override
                public final void perform() {
                    runDownload();
                }
            }));
            // Setting the flag after start is safe: runDownload clears it only under this lock,
            // which is still held here.
            downloading = true;
        }
    }

    /**
     * If this method is called from the Event Dispatching Thread display a progress dialog until the download is
     * completed. If called from another thread simply block the current thread until the download is finished.
     *
     * @param parent The component on which to display the progress.
     * @return false if the user cancelled the progress dialog, true otherwise.
     */
    public final boolean awaitDownload(final JComponent parent) {
        // Off the event dispatch thread the caller just blocks. On it, a modal dialog is shown
        // until dismissed or cancelled.
        if (!SwingUtilities.isEventDispatchThread()) {
            waitForDownload();
            return true;
        } else if (isDownloading()) {
            progressDialog.show(parent,
                    Languages.getString(1441),
                    Languages.getString(1444));
            // True only when the dialog was dismissed by the download, not closed by the user.
            return progressDialog.wasNotCancelled();
        }
        return true;
    }

    private synchronized boolean isDownloading() {
        return downloading;
    }

    /**
     * Return the file that is the result of the download.
     * May be null, or no longer exist if the download failed.
     *
     * @return the file that is the result of the download or null.
     */
    public final synchronized File getFile() {
        return file;
    }

    /**
     * Add a listener that will be called when the download is complete.
     *
     * @param downloadListener will be notified of the successful or otherwise unsuccessful completion of the download.
     */
    public final synchronized void addListener(final DownloadListener downloadListener) {
        listeners.add(downloadListener);
    }

    /**
     * Run the download activity.
     */
    public final void runDownload() {
        try {
            // For local files nothing is fetched, but the finally block still clears the flag and
            // notifies.
            if (!local) {

                final FileOrHttpResponse httpResponse = CachingHttpManager.createRequest(url, null,
                        Collections.emptyList(), true, true);
                final InputStream inputStream;
                // A null stream means nothing was fetched, and file keeps its earlier value.
                if ((inputStream = httpResponse.getInputStream()) == null) {
                    log.debug("Did not download " + fileName + ", cache up to date or unable to connect");
                } else {
                    final String contentLengthHeader = httpResponse.getResponseHeader("content-length");
                    // Reset on each run. A missing header, a malformed one, or one beyond int
                    // range leaves 0.
                    contentLength = 0;
                    if (contentLengthHeader != null) {
                        try {
                            contentLength = Integer.parseInt(contentLengthHeader);
                        } catch (NumberFormatException e) {
                            log.debug("Progress bar will be inaccurate because an invalid content length specified.", e);
                        }
                    }
                    EditorDispatch.postTask(new Task() {
                        @Override
                        public final void perform() {
                            progressDialog.setTotal(contentLength);
                        }
                    });
                    // Every read updates the bar, and closing the stream dismisses the dialog.
                    final InputStream progressInputStream = progressDialog.wrapStream(inputStream);
                    log.debug("Beginning download for " + fileName);
                    file = StreamLoader.load(progressInputStream)
                            .orFail("Failed to download " + fileName + '.')
                            .runWithLog(CollectionLogActions.debugEach(log))
                            .someOrDie();
                    if (isValidZip(file)) {
                        log.debug("Download of " + fileName + " successful");
                    } else {
                        log.debug("Deleting invalid download");
                        // Deleting the file makes isReady false, but file still names the deleted
                        // path, so getFile may return a missing file.
                        file.delete();
                    }
                }
            }
        } finally {
            // The flag is cleared before listeners run, so their isReady calls see the finished
            // state.
            synchronized (DownloadCache.this) {
                downloading = false;
                notifyListeners();
            }
            EditorDispatch.postTask(new Task() {
                @Override
                public final void perform() {
                    progressDialog.dismiss();
                }
            });
            synchronized (DownloadCache.this) {
                // Runs after the flag is cleared, so woken waitForDownload callers see downloading
                // false and return.
                DownloadCache.this.notifyAll();
            }
        }
    }

    /**
     * Is this a valid zip file?
     *
     * @param file the file to check.
     * @return true if the file is a valid, readable zip.
     */
    private static boolean isValidZip(final File file) {
        log.debug("Checking file: " + file);
        if (file != null && file.exists()) {
            try {
                // File subclasses generated by CGLIB are treated as valid without being opened as
                // zips.
                if (file.getClass().getName().contains("EnhancerByCGLIB")) {
                    return true;
                }
                // Opening and closing the zip is the validity test; any exception counts as
                // invalid.
                final ZipFile zipFile = new ZipFile(file);
                zipFile.close();
                log.debug("Zip file is valid");
                return true;
            } catch (Exception e) {
                log.debug("Invalid zip file detected", e);
                return false;
            }
        } else {
            log.debug("File does not exist");
            return false;
        }
    }

    private void notifyListeners() {
        // Runs on the download thread with this lock held, so listeners must not wait on another
        // thread that needs this lock.
        for (DownloadListener listener : listeners) {
            listener.onDownloadFinished(this, isReady());
        }
    }

    /**
     * Block the current thread until the download is complete.
     */
    public final synchronized void waitForDownload() {
        // The loop rechecks the flag after every wake-up and returns at once if no download is
        // running.
        while (isDownloading()) {
            try {
                wait();
            } catch (final InterruptedException e) {
                // Interruption ends the wait with a LoadTimeoutError rather than a normal return.
                throw new LoadTimeoutError(e);
            }
        }
    }

    /**
     * Interface to notify a client that the download is complete.
     */
    public static interface DownloadListener {
        /**
         * Notification that the download is finished.
         */
        void onDownloadFinished(final DownloadCache downloadCache, final boolean successful);
    }

}
