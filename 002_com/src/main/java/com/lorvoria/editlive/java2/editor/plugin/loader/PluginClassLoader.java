/*
 * Loads one plugin jar's classes, checking the jar before its parent. Lookups go to a
 * JarPluginSource, which downloads the jar and defines classes through DefaultHandler so they
 * belong to this loader, and misses fall back to the parent. Permissions come from
 * PluginPermissionsAccessor when it reports itself available, and otherwise from
 * SecureClassLoader.
 */
package com.lorvoria.editlive.java2.editor.plugin.loader;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingSupplier;
import com.lorvoria.either.Option2;
import com.lorvoria.capability.PermissionsProvider;
import com.lorvoria.permission.PluginPermissionsAccessor;

import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.SecureClassLoader;

public final class PluginClassLoader extends SecureClassLoader implements Loadable {
    /**
     * Static, so all plugin loaders share one permissions provider.
     */
    private static final PermissionsProvider policy = new PluginPermissionsAccessor();
    private final ParentLock parentLock;
    private JarPluginSource source;

    public PluginClassLoader(final URL url, final ClassLoader parent) {
        super(parent);
        this.parentLock = new ParentLock();
        this.source = new JarPluginSource(url, new DefaultHandler());
    }

    @Override
    public final Class<?> loadClass(final String name) throws ClassNotFoundException {
        // An already loaded class is returned without consulting the jar. If the jar lookup
        // fails, the parent is consulted.
        final Class<?> loaded = this.findLoadedClass(name);
        if (loaded != null) {
            return loaded;
        }
        Option2<Class<?>> found;
        try {
            // loaded is null at this point, so the result comes only from the jar lookup supplier.
            found = Option2.<Class<?>>ofNullable(loaded).orElseOption(this.source.lookupClass(name));
        } catch (final Exception e) {
            // Any exception, including the not-downloaded ClassNotFoundException from lookupClass,
            // is swallowed here and leaves the result empty.
            found = Option2.<Class<?>>ofNullable(null);
        }
        return (Class<?>) found.getOrThrow(new ThrowingSupplier<Class<?>, ClassNotFoundException>() {
            public Class<?> get() throws ClassNotFoundException {
                synchronized (PluginClassLoader.this.getParent()) {
                    return (Class<?>) PluginClassLoader.this.getParent().loadClass(name);
                }
            }
        });
    }

    @Override
    protected final Class<?> findClass(final String message) throws ClassNotFoundException {
        final Option2<Class<?>> found = (Option2<Class<?>>) this.source.lookupClass(message).get();
        return (Class<?>) found.orThrowing(new ClassNotFoundException(message));
    }

    @Override
    public final URL findResource(final String s) {
        // Returns null when the jar lacks the resource, with no parent lookup.
        return (URL) this.source.findResourceUrl(s).orValue((URL) null);
    }

    @Override
    public final URL getResource(final String name) {
        // Checks the jar first and then the parent, the reverse of ClassLoader's default
        // parent-first order.
        return (URL) this.source.findResourceUrl(name).orSupplied((Supplier) new Supplier<URL>() {
            public URL get() {
                return getParent().getResource(name);
            }
        });
    }

    @Override
    public final PermissionCollection getPermissions(final CodeSource codeSource) {
        if (PluginClassLoader.policy.isAvailable()) {
            final PermissionCollection permissions;
            // A null result from the provider also falls back to the default permissions.
            if ((permissions = PluginClassLoader.policy.getPermissions(this.getParent(), codeSource)) == null) {
                return super.getPermissions(codeSource);
            }
            return permissions;
        }
        return super.getPermissions(codeSource);
    }

    /**
     * Forwarded to the source, where it chooses between awaitDownload and waitForDownload on the
     * event dispatch thread.
     */
    public final void setShowProgress(final boolean showProgress) {
        this.source.setShowProgress(showProgress);
    }

    public final boolean ensureLoaded() {
        // False when the download produced no file or its progress monitor was dismissed.
        return this.source.ensureDownloaded();
    }

    final class ParentLock {
    }

    // Gives the jar source access to this loader's protected package and class definition methods
    final class DefaultHandler {

        /**
         * JarPluginSource checks this first, since definePackage throws IllegalArgumentException
         * for a package already defined in this loader.
         */
        Package getPackage(final String name) {
            return PluginClassLoader.this.getPackage(name);
        }

        Package definePackage(final String name, final String specTitle, final String specVersion, final String specVendor, final String implTitle, final String implVersion, final String implVendor, final URL sealBase) {
            return PluginClassLoader.this.definePackage(name, specTitle, specVersion, specVendor, implTitle, implVersion, implVendor, sealBase);
        }

        /**
         * Classes defined here get their permissions through getPermissions above, using the given
         * code source.
         */
        Class<?> defineClass(final String name, final byte[] bytes, final int offset, final int length, final CodeSource codeSource) {
            return PluginClassLoader.this.defineClass(name, bytes, offset, length, codeSource);
        }
    }
}
