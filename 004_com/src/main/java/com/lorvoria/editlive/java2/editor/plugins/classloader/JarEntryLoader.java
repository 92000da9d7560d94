/*
 * Wraps one remote plugin jar: the constructor starts a cached download, and
 * ensureDownloadComplete waits for it, or shows a progress dialog on the Swing thread, then
 * records the local copy in localFile. resource and findClass check the download first, then
 * return an EntryLoader thunk. That thunk opens the local jar, looks up one entry and hands it to
 * a handler that builds a jar: URL or defines a class through the Creator. While localFile is
 * null, lookups yield none or ClassNotFoundException.
 */
package com.lorvoria.editlive.java2.editor.plugins.classloader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.java2.editor.cache.CachingFileDownloader;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.javainternals.Java15DelegatingReflection;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.functional.closures.E2;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.composition.Curry;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.SwingUtilities;

/**
 * Takes a jar url, and then presents safe methods to download the necessary jar file to a local
 * directory and return a reference to a name inside that local jar.
 */
public final class JarEntryLoader {

    private static final Log log = LogFactory.getLog(JarEntryLoader.class);
    private boolean _showDialog = true;
    /**
     * Null until a download has been recorded; once set, ensureDownloadComplete returns true at
     * once.
     */
    File localFile;
    private final URL jarURL;
    private final PluginClassLoader.Creator creator;
    private final CachingFileDownloader _downloader;
    private final String jarName;

    public JarEntryLoader(URL jarURL, PluginClassLoader.Creator creator) {
        this.jarURL = jarURL;
        this.creator = creator;

        jarName = StringUtils.suffixFromLastIndexOf(jarURL.getFile(), '/');

        _downloader = CachingFileDownloader.getDownloaderForURL(jarURL);
        // Starts downloading as soon as the loader is built, so the jar may already be local when
        // first needed.
        _downloader.startDownloading(true);
    }

    public boolean getShowDialog() {
        return _showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        _showDialog = showDialog;
    }

    /**
     * Synchronized, so concurrent callers wait for one another instead of each opening a dialog or
     * waiting separately.
     */
    public synchronized boolean ensureDownloadComplete() {
        if (localFile != null) {return true;}

        if (_showDialog && (SwingUtilities.isEventDispatchThread() || UIUtils.testingMode)) {
            boolean wait = _downloader.showProgressDialog(null);

            // A dismissed dialog leaves localFile null and returns false, so the next call goes
            // through the dialog or wait again.
            if (!wait) {
                log.debug("Progress monitor dismissed, downloading in background.");
                return false;
            }
        } else {
            _downloader.waitUntilDownloadComplete();
        }

        File file = _downloader.getLocalFile();
        // In testing mode this returns true even with no local file; EntryLoader.get then still
        // returns none because localFile stays null.
        return (file != null && addUrl(file)) || UIUtils.testingMode;
    }

    private boolean addUrl(File file) {
        log.debug(new StringBuffer().append("Loading ").append(jarURL).append(" with plugin class loader using local file ").append(file).toString());
        localFile = file;
        return true;
    }

    public Optional<URL> resource(final String name) {
        E2<JarFile, JarEntry, URL, MalformedURLException> resourceHandler = new E2<JarFile, JarEntry, URL, MalformedURLException>() {public URL apply(JarFile jar, JarEntry jarEntry) throws MalformedURLException {
            // Builds a URL of the form jar:<local file URI>!/<name>, pointing into the downloaded
            // copy rather than the remote jar.
            return new URL(new StringBuffer().append("jar:").append(localFile.toURI().toString()).append("!/").append(name).toString());
        }};
        Thunk<Optional<URL>> nullOrURL = new EntryLoader<URL>(name, resourceHandler);
        return nullIfNotDownloaded(nullOrURL);
    }

    public Thunk<Optional<Class<?>>> findClass(final String name) throws ClassNotFoundException {
        E2<JarFile, JarEntry, Class<?>, Exception> resourceHandler = new E2<JarFile, JarEntry, Class<?>, Exception>() {public Class<?> apply(JarFile jar, JarEntry jarEntry) throws Exception {
            byte[] bytes = HttpUtils.getBytesFromInputStream(jar.getInputStream(jarEntry));
            // The CodeSource is built from the remote jarURL, not the local file, so the defined
            // class's protection domain refers to where the plugin came from.
            CodeSource plugin = Java15DelegatingReflection.CodeSource.construct(jarURL, jarEntry);
            return creator.create(name, bytes, 0, bytes.length, plugin);
        }};

        // A dotted class name maps to its entry path, e.g. a.b.Foo becomes a/b/Foo.class.
        Thunk<Optional<Class<?>>> nullOrClass = new EntryLoader<Class<?>>(new StringBuffer().append(name.replace('.', '/')).append(".class").toString(), resourceHandler);
        return exceptionIfNotDownloadedOrNotFound(name, nullOrClass);
    }

    private <T> Thunk<Optional<T>> exceptionIfNotDownloadedOrNotFound(String name, Thunk<Optional<T>> nullOrResource) throws ClassNotFoundException {
        // This blocks on the download before any thunk is returned, so findClass itself can wait
        // on the network or a dialog.
        if (ensureDownloadComplete()) {
            return nullOrResource;
        } else {
            throw new ClassNotFoundException(new StringBuffer().append(name).append(", Jar not downloaded").toString());
        }
    }

    public <T> Optional<T> nullIfNotDownloaded(Thunk<Optional<T>> nullOrResource) {
        return ensureDownloadComplete()? nullOrResource.get() : Optional.<T>none();
    }

    private class EntryLoader<T> extends Thunk<Optional<T>> {

        private final String name;
        private final E2<JarFile, JarEntry, T, ? extends Exception> resourceHandler;

        public EntryLoader(String name, E2<JarFile, JarEntry, T, ? extends Exception> resourceHandler) {
            this.name = name;
            this.resourceHandler = resourceHandler;
        }

        public Optional<T> get() {
            // Guards the case where ensureDownloadComplete returned true without a file.
            if (JarEntryLoader.this.localFile == null) return Optional.none();
            try {
                return doLoad();
            } catch (Exception e) {
                // Any exception from opening the jar or from the handler is treated as not found,
                // letting the caller fall back to the parent.
                log.debug(new StringBuffer().append("Failed to load ").append(name.replace('/', '.')).append(", trying parent").toString(), e);
                return Optional.none();
            }
        }

        private Optional<T> doLoad() throws Exception {
            StringBuffer logMsg = new StringBuffer();

            // A fresh JarFile is opened for each lookup and closed in the finally block.
            JarFile localJarReference = new JarFile(JarEntryLoader.this.localFile);
            try {
                logMsg.append("Searching [").append(JarEntryLoader.this.jarName).append("] for ").append(name.replace('/', '.'));
                Optional<JarEntry> jarEntry = Optional.fromNullable(localJarReference.getJarEntry(name));
                logMsg.append(jarEntry.foldV(" - found!", " - not found. Searching parent."));
                // The handler runs only when the entry exists, and before the finally closes the
                // jar, so the entry's stream is read while the file is still open.
                return jarEntry.mapE(Curry.curry(resourceHandler, localJarReference));
            } finally {
                trace(logMsg, "");
                localJarReference.close();
            }
        }

        private void trace(StringBuffer logMsg, String message) {
            logMsg.append(message);
            log.trace(logMsg);
            logMsg.setLength(0);
        }
    }
}
