/*
 * Static helpers that strip, replace or read a filename's extension by locating its last dot in
 * the path string.
 */
package com.lorvoria.editlive.imageEditor.util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static File changeExtension(File input, String extension) {
        String path = input.getPath();
        String newFileName = changeExtension(path, extension);
        return new File(newFileName);
    }

    private static String changeExtension(String path, String extension) {
        String base = getFilenameWithoutExtension(path);
        return new StringBuffer().append(base).append('.').append(extension).toString();
    }

    public static String getFilenameWithoutExtension(String filename) {
        int index = filename.lastIndexOf('.');
        // A dot before the last slash or separator belongs to a directory, so "a.b/c" comes back
        // unchanged.
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf(File.separatorChar));
        return (index > separator) ? filename.substring(0, index) : filename;
    }

    public static String getFileExtension(String name) {
        int index = name.lastIndexOf('.');
        // A dot in first or last position means no extension: ".png" and "a." yield null, while
        // "A.PNG" yields "png".
        boolean hasExtension = (index > 0 && index < name.length() - 1);
        return hasExtension ? name.substring(index + 1).toLowerCase() : null;
    }
}
