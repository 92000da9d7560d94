package com.a.a;

import com.wintertree.ssce.CompressedLexicon;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the engine's compressed lexicon, written from its callers: a compressed lexicon of
 * the spelling engine stand-in.
 */
public class b_2 extends g {

    public b_2(final InputStream stream) throws IOException {
        super(new CompressedLexicon(stream));
    }
}
