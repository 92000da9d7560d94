/*
 * A SecureClassLoader for one plugin jar, which it reaches through a JarEntryLoader that downloads
 * the jar and reads its entries. Classes and resources come from the jar first and the parent
 * second. The inner Creator lets the JarEntryLoader call the protected defineClass. Permissions
 * for a code source are asked of the parent through a reflective method when that method is
 * available.
 */
package com.lorvoria.editlive.java2.editor.plugins.classloader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.closures.ThunkE;
import com.lorvoria.reflection.ReflectionFactory;
import com.lorvoria.reflection.methods.SecureGetPermissionsMethod;

import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.SecureClassLoader;

public class PluginClassLoader extends SecureClassLoader implements BackgroundDownloadingClassLoader {

    private static final Log log = LogFactory.getLog(PluginClassLoader.class);
    /**
     * Reflective handle used by getPermissions; when isReady is false the default permissions
     * apply.
     */
    private final SecureGetPermissionsMethod getPermissionsMethod = ReflectionFactory.secureClassLoader_getPermissions();

    private final ClassLoaderThunks thunks = new ClassLoaderThunks();

    final JarEntryLoader loader;

    public PluginClassLoader(URL url, ClassLoader parent) {
        super(parent);
        // Creating the JarEntryLoader starts the jar download, so constructing this loader begins
        // it.
        loader = new JarEntryLoader(url, new Creator());
    }

    /**
     * Order is: classes this loader already defined, then its own jar, then the parent. This
     * reverses ClassLoader's default parent-first delegation. While the jar is unavailable only
     * the parent is asked.
     */
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        Thunk<Optional<Class<?>>> fromJar;
        try {
            fromJar = loader.findClass(name);
        } catch (ClassNotFoundException e) {
            // findClass throws when the jar is not downloaded; that case just skips the jar and
            // goes to the parent.
            fromJar = Optional.noneF();
        }
        // A ClassNotFoundException from the parent is the one that reaches the caller.
        return thunks
            .findLoadedClass(name)
            .selfOr(fromJar)
            .someOrThunkE(thunks.parentFindClass(name));
    }

    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Looks only in the jar, failing when the download is incomplete or the entry is missing.
        return loader.findClass(name).get().someOrDieEx(new ClassNotFoundException(name));
    }

    public URL findResource(String name) {
        // Returns null instead of asking the parent, leaving delegation to getResource.
        return loader.resource(name).someOr(null);
    }

    public URL getResource(String name) {
        return loader.resource(name).someOrThunk(thunks.parentResource(name));
    }

    public PermissionCollection getPermissions(CodeSource codeSource) {
        if (getPermissionsMethod.isReady()) {
            // The parent computes the permissions for this code source; a null answer falls back
            // to SecureClassLoader's own.
            PermissionCollection permissions = getPermissionsMethod.invoke(getParent(), codeSource);
            return permissions == null? super.getPermissions(codeSource) : permissions;
        } else {
            return super.getPermissions(codeSource);
        }
    }

    public boolean getShowDialog() {
        return loader.getShowDialog();
    }

    public void setShowDialog(boolean showDialog) {
        loader.setShowDialog(showDialog);
    }

    public boolean ensureDownloadComplete() {
        return loader.ensureDownloadComplete();
    }

    /**
     * Exists because defineClass is protected; JarEntryLoader reaches it through this inner
     * instance.
     */
    class Creator {

        Class<?> create(String name, byte[] bytes, int offset, int length, CodeSource plugin) {
            return defineClass(name, bytes, offset, length, plugin);
        }
    }

    private class ClassLoaderThunks {

        private Thunk<URL> parentResource(final String name) {
            return new Thunk<URL>() {public URL get() {
                return getParent().getResource(name);
            }};
        }

        private ThunkE<Class<?>, ClassNotFoundException> parentFindClass(final String name) {
            return new ThunkE<Class<?>, ClassNotFoundException>() {public Class<?> get() throws ClassNotFoundException {
                // Locks the parent loader object for the duration of its loadClass call.
                synchronized(getParent()) {
                    return getParent().loadClass(name);
                }
            }};
        }

        private Optional<Class<?>> findLoadedClass(String name) {
            return Optional.fromNullable(PluginClassLoader.this.findLoadedClass(name));
        }
    }
}
