package com.store.table;

import java.io.IOException;
import java.io.InputStream;

/**
 * A thesaurus source read whole from a stream, which is left open.
 */
public final class ThesaurusStreamReader extends ThesaurusFile {

    public ThesaurusStreamReader(final InputStream in) throws IOException {
        read(in);
    }
}
