/*
 * Exposes File.mkdirs and File.delete as Function values that return the boolean result, false
 * when the directories were not created or the file was not deleted.
 */
package com.lorvoria.editlive.util.file;

import com.lorvoria.functional.function.Function;

import java.io.File;

public final class FileOps {
    public static final Function<File, Boolean> makeDirs = new Function<File, Boolean> () {
        @Override
        public Boolean apply(final File file) {
            return file.mkdirs();
        }
    };

    public static final Function<File, Boolean> deleteFile = new Function<File, Boolean>() {
        @Override
        public Boolean apply(final File in) {
            return in.delete();
        }
    };

}
