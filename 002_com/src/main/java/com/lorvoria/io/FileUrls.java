package com.lorvoria.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import com.lorvoria.either.LoggedOptional;

/**
 * Makes file: URLs from local paths.
 */
public final class FileUrls {

    private FileUrls() {
    }

    /**
     * A relative path is taken from the working directory.
     */
    public static LoggedOptional<URL> fromFile(final File file) {
        try {
            return LoggedOptional.of(file.getAbsoluteFile().toURI().toURL());
        }
        catch(MalformedURLException e) {
            return LoggedOptional.emptyWithMessage("Invalid file path: " + file);
        }
    }
}
