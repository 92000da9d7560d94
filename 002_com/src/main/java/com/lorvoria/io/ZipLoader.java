package com.lorvoria.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.Function;

/**
 * Opens zip files and reads their entries, giving failures in place of exceptions.
 */
public final class ZipLoader {

    private ZipLoader() {
    }

    /**
     * Opens a zip file. A file that is no zip throws IllegalArgumentException, with the cause.
     */
    public static final Function<File, ZipFile> openZip = new Function<File, ZipFile>() {
        public ZipFile apply(final File file) {
            try {
                return new ZipFile(file);
            }
            catch(IOException e) {
                throw new IllegalArgumentException("Not a zip file: " + file, e);
            }
        }
    };

    /**
     * Copies an entry of the zip into a temporary file.
     */
    public static LoggedOptional<File> extractEntry(final ZipFile zip, final String entryName) {
        final LoggedOptional<InputStream> entry = loadEntry(zip, entryName);
        if(!entry.isPresent()) {
            return LoggedOptional.emptyWithLog(entry.getLog());
        }
        final InputStream in = entry.getValue().someOrDie();
        try {
            return StreamLoader.load(in);
        }
        finally {
            close(in);
        }
    }

    public static LoggedOptional<InputStream> loadEntry(final ZipFile zip, final String entryName) {
        final ZipEntry entry = zip.getEntry(entryName);
        if(entry == null) {
            return LoggedOptional.emptyWithMessage("No entry " + entryName + " in " + zip.getName());
        }
        try {
            return LoggedOptional.of(zip.getInputStream(entry));
        }
        catch(IOException e) {
            return LoggedOptional.ofFailure(e);
        }
    }

    /**
     * Opens the zip, hands it to the loader and closes it again.
     */
    public static <T> LoggedOptional<T> load(final File file, final Function<ZipFile, LoggedOptional<T>> loader) {
        final ZipFile zip;
        try {
            zip = new ZipFile(file);
        }
        catch(IOException e) {
            return LoggedOptional.ofFailure(e);
        }
        try {
            return loader.apply(zip);
        }
        finally {
            try {
                zip.close();
            }
            catch(IOException e) {
                // Everything needed has been read.
            }
        }
    }

    private static void close(final InputStream in) {
        try {
            in.close();
        }
        catch(IOException e) {
            // Nothing more is read from it.
        }
    }
}
