/*
 * Turns a dictionary URL into an open zip archive wrapped in a LoggedOptional. For jar: URLs it
 * opens the enclosing jar, and when the path after "!/" names a nested .jar entry that exists, it
 * extracts and opens that inner archive instead. Other protocols are fetched through the
 * HttpJarManager. An IOException becomes a failed result that carries its stack trace, and is not
 * thrown.
 */
package com.lorvoria.dictionaryloader;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.dump.Dumper;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.io.ZipLoader;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

public final class JarLoader {

    public static LoggedOptional<ZipFile> loadJar(final URL toLoad, HttpJarManager jarManager) {
        try {
            final String filename = toLoad.getFile();
            if (toLoad.getProtocol().equalsIgnoreCase("jar")) {
                final int bangIndex = filename.indexOf("!/");
                // For a path ending in "dicts.jar!/en.jar", skipping the two separator characters
                // yields "en.jar".
                final String dictEntry = filename.substring(bangIndex + 2);
                final JarFile jarFile = ((JarURLConnection) toLoad.openConnection()).getJarFile();
                // An entry that is not a .jar, or that the outer jar does not contain, falls back
                // to returning the outer jar itself.
                if (!dictEntry.endsWith(".jar") || jarFile.getEntry(dictEntry) == null) {
                    return LoggedOptional.of(jarFile);
                } else {
                    return ZipLoader.extractEntry(jarFile, dictEntry).map(ZipLoader.openZip);
                }
            } else {
                return LoggedOptional.fromNullable(
                        jarManager.getJarFile(toLoad),
                        "unable to download file: " + toLoad
                );
            }
        } catch (IOException e) {
            return LoggedOptional.fail(
                    "Unable to automatically load files from jar: " +
                    Dumper.stackTraceOf(e));
        }
    }

}
