/*
 * Serves classes and resources to a plugin class loader from a jar fetched from a URL. The
 * constructor starts the download through DownloadCache, and ensureDownloaded waits for it and
 * records the local file. lookupClass and findResourceUrl wrap a read in a JarLookup supplier,
 * which opens the local jar and applies the read to the named entry, giving none when the file or
 * entry is missing.
 */
package com.lorvoria.editlive.java2.editor.plugin.loader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.download.DownloadCache;
import com.lorvoria.h.combinators.Partials;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingBiFunction;
import com.lorvoria.either.Option2;
import com.lorvoria.io.StreamLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class JarPluginSource {
    private static final Log log = LogFactory.getLog(JarPluginSource.class);

    final URL url;
    /**
     * Bridge to the owning loader's protected methods, so the classes and packages defined here
     * belong to that loader.
     */
    final PluginClassLoader.DefaultHandler handler;
    private final DownloadCache downloader;
    private final String fileName;
    private boolean showProgress;
    /**
     * Null until ensureDownloaded succeeds; JarLookup reads it directly.
     */
    File localFile;

    public JarPluginSource(final URL url, final PluginClassLoader.DefaultHandler handler) {
        this.showProgress = true;
        this.url = url;
        this.handler = handler;
        final String path;
        final int index = (path = url.getFile()).lastIndexOf(47);
        this.fileName = ((index >= 0) ? path.substring(index + 1) : path);
        (this.downloader = DownloadCache.get(url)).download();
    }

    public final void setShowProgress(final boolean showProgress) {
        this.showProgress = showProgress;
    }

    public final synchronized boolean ensureDownloaded() {
        if (this.localFile == null) {
            // On the event dispatch thread with progress on, a false result from awaitDownload
            // returns false with localFile still null, so a later call waits again.
            if (this.showProgress && SwingUtilities.isEventDispatchThread()) {
                if (!this.downloader.awaitDownload((JComponent) null)) {
                    JarPluginSource.log.debug("Progress monitor dismissed, downloading in background.");
                    return false;
                }
            } else {
                this.downloader.waitForDownload();
            }
            final File downloaded;
            // A null file also returns false without caching anything, so each later call retries.
            if ((downloaded = this.downloader.getFile()) != null) {
                JarPluginSource.log.debug("Loading " + this.url + " with plugin class loader using local file " + downloaded);
                this.localFile = downloaded;
                return true;
            }
            return false;
        }
        return true;
    }

    public final Option2<URL> findResourceUrl(final String s) {
        final ThrowingBiFunction<JarFile, JarEntry, URL, IOException> lookup = new ThrowingBiFunction<JarFile, JarEntry, URL, IOException>() {
            public URL apply(JarFile a, JarEntry b) throws IOException {
                // Ignores the jar and entry and builds a URL from the local file: /tmp/p.jar and
                // a/b.txt give jar:file:/tmp/p.jar!/a/b.txt.
                return new URL("jar:" + localFile.toURI().toString() + "!/" + s);
            }
        };
        final JarLookup<URL> loader = new JarLookup<URL>(s, lookup);
        return ensureDownloaded() ? (Option2<URL>) loader.get() : Option2.<URL>none();
    }

    public final Supplier<Option2<Class<?>>> lookupClass(final String s) throws ClassNotFoundException {
        final ThrowingBiFunction<JarFile, JarEntry, Class<?>, IOException> defineFromJar = new ThrowingBiFunction<JarFile, JarEntry, Class<?>, IOException>() {
            public Class<?> apply(final JarFile jar, final JarEntry entry) throws IOException {
                // The whole entry is read before getCodeSigners is called, since JarFile only
                // reports signers for an entry that has been read to the end.
                final byte[] bytes = StreamLoader.readFully(jar.getInputStream(entry));
                // The code source names the remote jar URL, not the local copy.
                final CodeSource cs = new CodeSource(url, entry.getCodeSigners());
                final Manifest mf = jar.getManifest() != null ? jar.getManifest() : new Manifest();
                final int pos;
                // A class in a package gets that package defined once, from the manifest, before
                // the class itself is defined.
                if ((pos = s.lastIndexOf(46)) >= 0) {
                    final String pkgname = s.substring(0, pos);
                    final Package pkg = handler.getPackage(pkgname);
                    if (pkg == null) {
                        // Starts from a copy of the main attributes and lets the per-package
                        // section, named by the package path with a trailing slash, override them.
                        final Attributes attrs = new Attributes(mf.getMainAttributes());
                        final Attributes entryAttrs;
                        if ((entryAttrs = mf.getAttributes(pkgname.replace('.', '/') + '/')) != null) {
                            attrs.putAll(entryAttrs);
                        }
                        // A sealed package is sealed to the remote jar URL; otherwise no seal base
                        // is passed.
                        final URL sealedCS = "true".equalsIgnoreCase(attrs.getValue(Attributes.Name.SEALED)) ? cs.getLocation() : null;
                        handler.definePackage(pkgname, attrs.getValue(Attributes.Name.SPECIFICATION_TITLE), attrs.getValue(Attributes.Name.SPECIFICATION_VERSION), attrs.getValue(Attributes.Name.SPECIFICATION_VENDOR), attrs.getValue(Attributes.Name.IMPLEMENTATION_TITLE), attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION), attrs.getValue(Attributes.Name.IMPLEMENTATION_VENDOR), sealedCS);
                    }
                }
                return handler.defineClass(s, bytes, 0, bytes.length, cs);
            }
        };
        // Class names map to entry paths, so a.b.C becomes a/b/C.class. The supplier is returned
        // unevaluated, and the caller's get runs the lookup.
        final JarLookup<Class<?>> loader = new JarLookup<Class<?>>(s.replace('.', '/') + ".class", defineFromJar);
        if (ensureDownloaded()) {
            return (Supplier<Option2<Class<?>>>) loader;
        }
        throw new ClassNotFoundException(s + ", Jar not downloaded");
    }

    private static void trace(final StringBuilder sb, final String s) {
        sb.append(s);
        JarPluginSource.log.trace(sb);
        sb.setLength(0);
    }

    /**
     * Supplier whose get reopens the local jar on each call and reads one entry, returning none
     * instead of throwing for a missing file or a read error.
     */
    final class JarLookup<T> extends Supplier {
        private final String path;
        private final ThrowingBiFunction<JarFile, JarEntry, T, ? extends IOException> reader;
        private JarPluginSource owner;

        public JarLookup(final String path, final ThrowingBiFunction<JarFile, JarEntry, T, ? extends IOException> reader) {
            this.owner = JarPluginSource.this;
            this.path = path;
            this.reader = reader;
        }

        private Option2<T> tryLoad() {
            if (this.owner.localFile != null && this.owner.localFile.exists()) {
                try {
                    return this.load();
                } catch (Exception e) {
                    // Any exception from opening or reading is logged and turned into none.
                    JarPluginSource.log.debug("Failed to load " + this.path.replace('/', '.') + ", trying parent", e);
                    return (Option2<T>) Option2.none();
                }
            }
            return (Option2<T>) Option2.none();
        }

        private Option2<T> load() throws IOException {
            final StringBuilder sb = new StringBuilder();
            // The jar is opened per lookup and closed in finally, so no handle stays open between
            // calls.
            final JarFile jar = new JarFile(this.owner.localFile);
            try {
                sb.append("Searching [").append(this.owner.fileName).append("] for ").append(this.path.replace('/', '.'));
                final Option2<JarEntry> entry = Option2.ofNullable(jar.getJarEntry(this.path));
                sb.append((String) entry.choose(" - found!", " - not found. Searching parent."));
                // The reader is bound to this jar and applied only when the entry exists.
                return (Option2<T>) entry.mapThrowing(Partials.bindThrowingFunction(this.reader, jar));
            } finally {
                trace(sb, "");
                jar.close();
            }
        }

        @Override
        public final Object get() {
            return this.tryLoad();
        }
    }
}
