package com.lorvoria.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File names and file copies.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The name without its extension: "file:/C:/x/image.png" gives "file:/C:/x/image". A name
     * with no '.' after its last '/' is given back whole.
     */
    public static String stem(String name) {
        int dot = extensionDot(name);
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The text after the last '.' of the last path part, or "" when there is none.
     */
    public static String extension(String name) {
        int dot = extensionDot(name);
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private static int extensionDot(String name) {
        int dot = name.lastIndexOf('.');
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > slash ? dot : -1;
    }

    /**
     * Copies the file's bytes over the target, which is made or replaced.
     */
    public static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The resource beside the class, opened for reading.
     */
    public static InputStream getResource(Class<?> owner, String name) throws IOException {
        InputStream in = owner.getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException(name + " beside " + owner.getName());
        }
        return in;
    }
}
