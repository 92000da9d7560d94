package com.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the engine's compressed lexicon, written from its callers. The engine's own packed
 * format is not known here, so a compressed lexicon is read as a gzip-compressed text lexicon.
 */
public class b_2 extends n {

    public b_2(final InputStream stream) throws IOException {
        super(new GZIPInputStream(stream));
    }
}
