/*
 * Stand-in for the spelling engine (commercial, not served): a read-only lexicon stored as a
 * gzip-compressed text lexicon.
 */
package com.wintertree.ssce;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class CompressedLexicon extends Lexicon {

    public CompressedLexicon(InputStream in) throws IOException {
        read(new GZIPInputStream(in));
    }
}
