/*
 * Builds a thesaurus from the file at the given path and reads it whole in the constructor.
 */
package com.store.table;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A thesaurus source read from a file.
 */
public final class ThesaurusFileOpener extends ThesaurusFile {

    public ThesaurusFileOpener(final String path) throws IOException {
        final InputStream in = new FileInputStream(path);
        try {
            read(in);
        }
        finally {
            // This runs even when read throws, so the file is closed either way.
            in.close();
        }
    }
}
