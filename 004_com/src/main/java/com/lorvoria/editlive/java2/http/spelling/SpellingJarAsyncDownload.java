package com.lorvoria.editlive.java2.http.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.java2.editor.cache.CachingFileDownloader;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * Only one download runs at a time across all instances. The shared state under
 * SPELLING_DOWNLOAD_LOCK lets later instances wait for it and replay its callbacks rather than
 * fetching again.
 */
@SuppressWarnings({"MagicNumber"})
public final class SpellingJarAsyncDownload implements Runnable {

    private static final Log log = LogFactory.getLog(SpellingJarAsyncDownload.class);

    // The file that will be checked to see if we need to make the
    // network trip to check for updated spell file
    private final File outputFile;

    // A callback that will get fired once the call to the network
    // has finished
    private final SpellCheckerCallback callback;

    private final URL url;

    // Guards _spellingDownloadState and _spellingDownloadFile, and is the monitor that waiting
    // threads block on.
    private static final Object SPELLING_DOWNLOAD_LOCK = new Object();

    // A static variable to keep track of the state of the object
    // and initialised to null to indicate dictionary hasn't been
    // loaded (first time)
    private static String _spellingDownloadState;
    // File from the latest state change, replayed to waiting instances; null when no jar could be
    // obtained or written.
    private static File _spellingDownloadFile;

    // For local use only
    private boolean alreadyDownloaded;

    // When false, an existing outputFile is used as-is and the server is never contacted.
    private final boolean checkForUpdates;

    public SpellingJarAsyncDownload(URL url, File outputFile,
                                    SpellCheckerCallback callback,
                                    boolean checkForUpdates) {
        this.checkForUpdates = checkForUpdates;
        this.outputFile = outputFile;
        this.callback = callback;
        this.url = url;
        if (!checkForUpdates && outputFile.exists()) {
            // File already exists. Doesn't matter if the file is ready or not.
            // There is no need to track it.
            return;
        }
        // The people who launch this will come back and use these methods basically at the
        // same time (done out of thread). We need to track them, but cant have them
        // overriding the fields.
        validateZip(outputFile);
    }

    // A valid zip only counts as already downloaded once a shared download has reached ready or
    // not-modified. A missing or invalid file is deleted so the next fetch sends no timestamp.
    private void validateZip(File oFile) {
        boolean validZip = oFile.exists() && CachingFileDownloader.verifyZipFile(oFile);
        if (validZip) {
            // Check if we already have downloaded them
            synchronized (SPELLING_DOWNLOAD_LOCK) {
                alreadyDownloaded = _spellingDownloadState != null &&
                                    (_spellingDownloadState.equals("spellingJarReady")  ||
                                     _spellingDownloadState.equals("spellingJarNotModified"));
            }
        } else {
            log.debug("Spelling jar is invalid, attempting to download again.");
            // Missing or not a valid zip; remove it so it is fetched again.
            oFile.delete();
        }
    }

    // The first two branches call back synchronously on the caller's thread. The async path posts
    // its callbacks to the Swing thread.
    public void download() {
        if (!checkForUpdates && outputFile.exists()) {
            callback.spellingJarReady(outputFile);
        } else if (alreadyDownloaded) {
            callback.spellingJarNotModified(outputFile);
        } else {
            TaskRunner.runAsync(this);
        }
    }

    public void run() {
        boolean doDownload;
        synchronized (SPELLING_DOWNLOAD_LOCK) {
            if (log.isDebugEnabled()) {
                log.debug("Running thread: " + _spellingDownloadState);
            }
            // Null means nothing has been fetched yet, and "spellingJarReady" or
            // "spellingJarNotModified" means the last fetch finished, so a new fetch starts. Any
            // other state means a fetch is in progress.
            if (_spellingDownloadState == null || _spellingDownloadState.equals("spellingJarReady")
                    || _spellingDownloadState.equals("spellingJarNotModified")) {
                _spellingDownloadState = "initing";
                doDownload = true;
            } else {
                doDownload = false;
                // Called with the lock held; wait() releases it so the downloading thread can
                // publish its states.
                waitForDownload();
            }
        }
        if (doDownload) {
            doDownload();
        }
    }

    private void waitForDownload() {
        log.debug("Waiting for existing download.");
        synchronized (SPELLING_DOWNLOAD_LOCK) {
            String lastState = "";
            // Each distinct intermediate state is relayed once to this instance's callback,
            // without touching the shared state.
            while(!_spellingDownloadState.equals("spellingJarReady")
                    && !_spellingDownloadState.equals("spellingJarNotModified")) {
                if (!lastState.equals(_spellingDownloadState)) {
                    log.debug("Received update: " + _spellingDownloadState);
                    swingCallback(_spellingDownloadState, _spellingDownloadFile, false);
                    lastState = _spellingDownloadState;
                }
                try {
                    SPELLING_DOWNLOAD_LOCK.wait();
                } catch (InterruptedException e) {
                    log.debug("Notified of change in spelling download state.");
                }
            }
            swingCallback(_spellingDownloadState, _spellingDownloadFile, false);
        }
    }

    private void doDownload() {
        log.trace("DoDownload");
        final File file;
        final String method;
        Date lastModified = null;
        // The local file's timestamp goes into the request, so an unchanged jar gives a
        // not-modified response.
        if (outputFile.exists()) {
            lastModified = new Date(outputFile.lastModified());
        }
        HttpManagerImpl httpManager = new HttpManagerImpl();
        httpManager.createGet(url, lastModified);
        if (httpManager.getOperation().isNotModified()) {
            method = "spellingJarNotModified";
            file = outputFile;
            // Fire then and there
            swingCallback(method, file, true);
        } else {
            InputStream in = httpManager.getOperation().getInputStream();
            // With no stream, ready is reported with the existing file, or null if there is none.
            if (in == null) {
                if (outputFile.exists()) {
                    method = "spellingJarReady";
                    file = outputFile;
                    swingCallback(method, file, true);
                } else {
                    method = "spellingJarReady";
                    file = null;
                    swingCallback(method, file, true);
                }
                return;
            }
            // Ok its not in the cache. grab it
            method = "spellingJarModified";
            file = outputFile;
            // Published before writing so waiters and the UI learn a new jar is coming.
            swingCallback(method, file, true);
            try {
                HttpUtils.writeStreamToFile(in, outputFile);
                swingCallback("spellingJarReady", file, true);
            } catch (IOException e) {
                log.error("Failed to write spelling jar file.", e);
                // Ready is still published on failure so waiting threads leave their loop.
                swingCallback("spellingJarReady", null, true);
            }
        }
    }

    // Only the downloading thread passes updateState true; waiters pass false so they never
    // overwrite the shared state. Unknown method names dispatch nothing.
    private void swingCallback(final String method, final File file, boolean updateState) {
        if (updateState) {
            // Record the new state and wake any threads waiting on this download.
            synchronized (SPELLING_DOWNLOAD_LOCK) {
                _spellingDownloadState = method;
                _spellingDownloadFile = file;
                SPELLING_DOWNLOAD_LOCK.notifyAll();
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (method.equals("spellingJarReady")) {
                    callback.spellingJarReady(file);
                } else if (method.equals("spellingJarModified")) {
                    callback.spellingJarModified();
                } else if (method.equals("spellingJarNotModified")) {
                    callback.spellingJarNotModified(file);
                }
            }
        });
    }
}
